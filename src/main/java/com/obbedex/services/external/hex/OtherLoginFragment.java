/*
 * Hosts two alternative login pages in one view, a password form (loginInputLayout) and a QR-code
 * page (wechatLayout), and switches between them with a horizontal slide. pageState records which
 * page is shown, and the QR-code steps stop unless it is still 3. Password login runs
 * fetchDeviceId, then AccountLoginCallback, then PasswordLoginTask. QR login runs onPageReady to
 * fetch the code, then loginWithWechatTicket, which posts WechatAuthRunnable five seconds later.
 * The root view is inflated once and reused across view recreation, so the listeners set in
 * createContentView persist.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.login.optimize.view.MuMuWechatLoginLayout;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.TitleBarView2;

/**
 * 其他登录方式
 *
 */
public class OtherLoginFragment extends LoginBasePresenter implements BackPressListener2 {

    /**
     * Kept after onDestroyView so onCreateView can re-attach the same view instead of inflating it
     * again.
     */
    private View rootView = null;
    private TitleBarView2 titleBarView = null;
    private MuMuLoginInputLayout loginInputLayout = null;
    private MuMuWechatLoginLayout wechatLayout = null;
    /**
     * 0 means neither page has been shown yet, so the first switch happens without a slide
     * animation.
     */
    private int pageState = 0; //2：密码登录页 3：微信登录页
    private int loginType = 0; //参数传入的登录类型，8 或 5 时隐藏关闭按钮
    /**
     * Reset in onViewCreated, so the status text is reported at most once per view creation.
     */
    private boolean pswInputShown = false; //密码输入框是否展示过

    /**
     * Returns null when inflater or container is null or inflation yields nothing, and
     * onCreateView then returns that null.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }
        final View contentView = inflater.inflate(R.layout.mumu_sdk_other_login, container, false);
        if (contentView == null) {
            return null;
        }

        titleBarView = (TitleBarView2) contentView.findViewById(R.id.mumu_sdk_title_bar_view);
        loginInputLayout = (MuMuLoginInputLayout) contentView.findViewById(R.id.mumu_sdk_login_input_layout);
        wechatLayout = (MuMuWechatLoginLayout) contentView.findViewById(R.id.mumu_sdk_wechat_layout);

        // Tapping empty space on the page hides the soft keyboard of whichever TextView currently
        // holds focus.
        ViewUtils.setClickListener(contentView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                View view = contentView.findFocus();
                if (view instanceof TextView) {
                    ViewUtils.hideSoftKeyboard((TextView) view);
                }
            }
        });

        if (titleBarView != null) {
            titleBarView.setActionTexts(
                    R.string.mumu_sdk_sign_in_with_password,
                    R.drawable.mumu_sdk_psw_selector,
                    R.string.mumu_sdk_sign_in_with_wechat,
                    R.drawable.mumu_sdk_wechat_selector);
            titleBarView.setCloseClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    UiCallback activityHost = getActivityHost();
                    if (activityHost != null) {
                        activityHost.onDismiss();
                    }
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }
            // The title-bar back button leaves for the SMS login fragment, the same as the system
            // back key.
            titleBarView.setBackClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    openNextFragment();
                }
            });
            // The left action always switches to the password page and reports the click as
            // handled. The right action goes through handleBackClick to reach the QR page.
            titleBarView.setActionListeners(new TitleBarView2.LeftAction() {
                @Override
                public boolean onClick() {
                    showPswPage();
                    return true;
                }
            }, new TitleBarView2.RightAction() {
                @Override
                public boolean onClick() {
                    return handleBackClick();
                }
            });
        }

        if (loginInputLayout != null) {
            loginInputLayout.setLoginPageView(this);
            loginInputLayout.setPswCodeType(new MuMuLoginInputLayout.ForgetPswListener() {
                @Override
                public void onForgetPsw(final String url) {
                    // An exception from building the reset URL or from starting the H5 activity is
                    // logged, and the page stays as it is.
                    try {
                        String passwordResetApiUrl = SdkApiClient.getInstance().passwordResetUrl(url);
                        H5LaunchActivity.startWithUrl(getContext(), passwordResetApiUrl);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            wechatLayout.setLoginPageView(this);
        }
        return contentView;
    }


    /**
     * Slides the QR page in from the right over the password form. Example with a root width of
     * 1080: wechatLayout starts at translationX 1080 and animates by -1080 to 0. Meanwhile
     * loginInputLayout moves to -1080, is then hidden and reset to 0, so a later showPswPage
     * starts from a clean position. From pageState 0 or 3 the switch is instant.
     */
    private void showWechatPage(boolean showAnimation) {
        if (loginInputLayout == null || wechatLayout == null) {
            return;
        }
        int pageType = pageState;
        ViewUtils.setViewVisibility(wechatLayout, View.VISIBLE);
        if (pageType == 3) {
            wechatLayout.setTranslationX(0);
            ViewUtils.setViewVisibility(loginInputLayout, View.GONE);
        } else if (pageType != 0) {
            // The width can still be 0 before the first layout pass, and in that case the
            // animation is skipped.
            float w = rootView != null ? rootView.getWidth() : loginInputLayout.getWidth();
            if (w > 0) {
                ViewUtils.setViewVisibility(wechatLayout, View.VISIBLE);
                wechatLayout.setTranslationX(w);
                wechatLayout.animate().translationXBy(-w).start();
                loginInputLayout.animate()
                        .translationXBy(-w)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.setViewVisibility(loginInputLayout, View.GONE);
                                loginInputLayout.setTranslationX(0);
                            }
                        })
                        .start();
            } else {
                ViewUtils.setViewVisibility(loginInputLayout, View.GONE);
            }
        } else {
            wechatLayout.setTranslationX(0);
            ViewUtils.setViewVisibility(loginInputLayout, View.GONE);
        }
        // reportPageType runs only on a real page change, but wechatLayout.start runs on every
        // call.
        if (pageType != 3) {
            pageState = 3;
            reportPageType();
        }

        wechatLayout.start(this, showAnimation, getPageType());
    }

    /**
     * Passes the current pageState under fromKey2, the same key this fragment reads into
     * loginType, then slides in an SmsLoginFragment. Nothing happens while the activity field is
     * null.
     */
    private void openNextFragment() {
        Bundle bundle = new Bundle();
        int loginType = getPageType();
        bundle.putInt(LoginBasePresenter.fromKey2, loginType);

        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(bundle);
        if(this.activity != null) {
            this.activity.showFragmentSlideLeft(fragment);
        }
    }


    /**
     * Mirror of showWechatPage. The password form slides in from the left (translationX -w to 0)
     * while wechatLayout slides out to +w and is then hidden and reset to 0.
     */
    private void showPswPage() {
        if (loginInputLayout == null || wechatLayout == null) {
            return;
        }
        int pageType = this.pageState;
        ViewUtils.setViewVisibility(loginInputLayout, View.VISIBLE);

        if (pageType == 2) {
            loginInputLayout.setTranslationX(0);
            ViewUtils.setViewVisibility(wechatLayout, View.GONE);
        } else if (pageType != 0) {
            float w = rootView != null ? rootView.getWidth() : wechatLayout.getWidth();
            if (w > 0) {
                loginInputLayout.setTranslationX(-w);
                loginInputLayout.animate().translationXBy(w).start();
                wechatLayout.animate()
                        .translationXBy(w)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.setViewVisibility(wechatLayout, View.GONE);
                                wechatLayout.setTranslationX(0);
                            }
                        })
                        .start();
            } else {
                ViewUtils.setViewVisibility(wechatLayout, View.GONE);
            }
        } else {
            loginInputLayout.setTranslationX(0);
            ViewUtils.setViewVisibility(wechatLayout, View.GONE);
        }

        if (pageType != 2) {
            pageState = 2;
            reportPageType();
        }
        loginInputLayout.show(this);
    }

    /**
     * A null host returns false and does nothing. When the host is not visible, a
     * ProtocolTipDialog has to be confirmed first and false is returned at once; on confirm the
     * back button is hidden and the QR page appears with animation. Otherwise the QR page is shown
     * without animation and true is returned.
     */
    private boolean handleBackClick() {
        UiCallback activityHost = getActivityHost();
        if (activityHost == null) {
            return false;
        }
        if (!activityHost.isVisible()) {
            ProtocolTipDialog.create(getContext(), activityHost, new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (titleBarView != null) {
                        titleBarView.setBackVisible(false);
                    }
                    showWechatPage(true);
                }
            });
            return false;
        }

        showWechatPage(false);
        return true;
    }

    /**
     * The parent's handling runs first. The error text is also shown inside the password form, but
     * only while the close button is visible.
     */
    @Override
    public void reportFailure(int reason, String errorMsg, boolean resultOnFailure) {
        super.reportFailure(reason, errorMsg, resultOnFailure);
        if (titleBarView != null && titleBarView.isCloseVisible()) {
            loginInputLayout.showError(errorMsg);
        }
    }

    /**
     * Delivers a fetched QR code, or an error message, to the QR page; onPageReady reports each of
     * its failures here with a null response.
     */
    public void onLoginResult(WechatQrResponse mumuLoginQrcodeData, String errMsg) {
        if (wechatLayout != null) {
            wechatLayout.onQrcodeResult(mumuLoginQrcodeData, errMsg);
        }
    }

    /**
     * Receives the outcome of the ticket login from WechatAuthTask; a success arrives with reason
     * -1 and a null message.
     */
    public void showWechatAuthResult(UserInfo2 userInfo, int reason, String errorMsg, boolean showOnFailure) {
        if (wechatLayout != null) {
            wechatLayout.onLoginResult(userInfo, reason, errorMsg, showOnFailure);
        }
    }

    @Override
    public void loginWithWechatTicket(String qrCode, boolean showOnFailure) {
        // Ignored unless the QR page is the one showing.
        if (getPageType() != 3) {
            return;
        }
        Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            // The ticket login starts 5000 ms later, and WechatAuthRunnable checks pageState again
            // at that point because the page may have changed in the meantime.
            uiHandler.postDelayed(new WechatAuthRunnable(this, qrCode, showOnFailure), 5 * 1000);
        }
    }

    @Override
    public void onPasswordInputChanged(boolean show) {
        // Reports the status text only on the first reveal of the password field in each view;
        // later changes go straight to the parent.
        if (show && !pswInputShown) {
            showStatusText("输入密码输入框");
            pswInputShown = true;
        }
        super.onPasswordInputChanged(show);
    }

    /**
     * 监听返回按钮操作
     */
    @Override
    public boolean onBackPressed() {
        // Always consumed: the system back key does not close this page but moves on to the SMS
        // login fragment.
        openNextFragment();
        return true;
    }

    /**
     * 账号密码登录
     */
    @Override
    public void loginByPassword(String account, String password, boolean showOnFailure) {
        // Prefers the activity field and falls back to getActivity(). Without either one, the
        // request is dropped without any callback.
        Activity activity = this.activity != null ? this.activity : getActivity();
        if (activity == null) {
            return;
        }
        // The device-id fetch must finish before the password request. AccountLoginCallback then
        // starts that request, and PasswordLoginTask reports its result back to this fragment.
        LoginFlow.fetchDeviceId(activity, new AccountLoginCallback(this, account, password, activity, showOnFailure));
    }

    @Override
    public int getPageType() {
        return pageState;
    }

    @Override
    public void onPageReady() {
        Activity activity = this.activity != null ? this.activity : getActivity();
        int pageType = getPageType();
        // A page with no activity, or one that is no longer the QR page, gets an immediate error
        // result instead of a request.
        if (activity == null || pageType != 3) {
            onLoginResult(null, "当前页面已经销毁");
            return;
        }

        final Activity activityRef = activity;
        // Two requests run in sequence, first the device id and then the QR code. An error from
        // either one ends in onLoginResult with a null response.
        LoginFlow.fetchDeviceId(activity, new LoginFlow.TokenCallback() {
            @Override
            public void onError(int error, String errmsg) {
                onLoginResult(null, errmsg);
            }

            @Override
            public void onTokenReady(String token) {
                SdkApiClient.getInstance().fetchWeixinLoginQrCode(new ResponseCallback<WechatQrResponse>(activityRef) {
                    @Override
                    public void onFailure(int reason, String errorMsg) {
                        OtherLoginFragment.this.onLoginResult(null, errorMsg);
                    }

                    @Override
                    public void onData(WechatQrResponse wechatQrResponse) {
                        OtherLoginFragment.this.onLoginResult(wechatQrResponse, null);
                    }
                });
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // loginType is read on every view creation, even when the root view is reused.
        if (arguments != null) {
            loginType = arguments.getInt(LoginBasePresenter.fromKey2, 0);
        }
        // On reuse, the cached root is detached from its previous parent. endViewTransition runs
        // first so the view is not kept as a disappearing child of the old parent.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewParent = (ViewGroup) parent;
                viewParent.endViewTransition(rootView);
                viewParent.removeView(rootView);
            }
        } else {
            // Inflation errors are logged and leave rootView null, so the fragment gets no view.
            try {
                rootView = createContentView(inflater, container);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the two child layouts are stopped; rootView and its listeners stay for the next
        // onCreateView.
        super.onDestroyView();
        if (loginInputLayout != null) {
            loginInputLayout.hide();
        }
        if (wechatLayout != null) {
            wechatLayout.deactivate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pswInputShown = false;

        Bundle arguments = getArguments();
        // A non-zero user id argument fills in the account field once. Removing the key keeps a
        // recreated view from filling the field again.
        int uid = 0;
        if (arguments != null) {
            uid = arguments.getInt(BaseFragment.sharedPageUserIdKey);//其他登录页面参数
        }

        if (uid != 0) {
            if (loginInputLayout != null) {
                loginInputLayout.fillAccount(String.valueOf(uid));
            }
            arguments.remove(BaseFragment.sharedPageUserIdKey);
        }

        if (titleBarView != null) {
            boolean closeVisible = loginType != 8 && loginType != 5;
            titleBarView.setCloseVisible(closeVisible);
        }
    }
}
