/*
 * Phone-binding page in the login flow. It reads the login source and a string argument, then
 * inflates an input layout with a skip option and title-bar actions. Results from the presenter
 * callbacks are routed from there. A login or bind that returns a user opens LoginSuccessFragment
 * with the user id and a bind flag, then shows a toast chosen from whether binding happened and
 * whether a password is set. Back and the title-bar back button move to PasswordRegisterFragment
 * when loginFrom is 5 and to OtherLoginFragment otherwise. loginFrom 5 also switches the page type
 * and status codes.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

public class BindPhoneFragment extends LoginBasePresenter implements BackPressListener2 {
    private View rootView = null;
    private MuMuLoginInputLayout loginInput = null;
    /**
     * Value of the loginFromKey argument, 0 when absent. 3 enables the wechat analytics events and
     * 5 selects rebind mode.
     */
    private int loginFrom = 0;
    private String ticket = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            loginFrom = args.getInt(LoginBasePresenter.loginFromKey, 0);
            ticket = args.getString("ticket");
        }
        // The view is kept across onCreateView calls. A reused view is first detached from its old
        // parent, because a View can have only one parent and the fragment will attach it again.
        // endViewTransition clears any pending disappearing transition so removeView takes effect.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.endViewTransition(rootView);
                group.removeView(rootView);
            }
        } else {
            // If building the view throws, rootView stays null and the fragment returns no view;
            // the next onCreateView call tries again.
            try {
                rootView = createLoginView(inflater, container);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return rootView;
    }

    private View createLoginView(LayoutInflater inflater, ViewGroup container) {
        // A null container makes this return null, so the fragment gets no view when it is created
        // without a parent.
        if (inflater == null || container == null) {
            return null;
        }
        
        View view = inflater.inflate(R.layout.mumu_sdk_sms_login, container, false);
        if (view == null) {
            return null;
        }
        
        TitleBarView2 titleBar = view.findViewById(R.id.mumu_sdk_title_bar_view);
        loginInput = view.findViewById(R.id.mumu_sdk_login_input_layout);
        
        // Tapping the page hides the soft keyboard of whichever TextView currently holds focus.
        ViewUtils.setClickListener(view, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                View focusedView = view.findFocus();
                if (focusedView instanceof TextView) {
                    ViewUtils.hideSoftKeyboard((TextView) focusedView);
                }
            }
        });
        
        if (titleBar != null) {
            titleBar.setTitle(R.string.mumu_sdk_bind_phone, R.drawable.mumu_sdk_icon_bind_phone, 
                    -1, -1);
            titleBar.setCloseClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    // Close asks the host to dismiss when one is attached, then reports the status
                    // text in every case.
                    UiCallback listener = getActivityHost();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    showStatusText("关闭按钮");
                }
            });
            
            titleBar.setBackClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    BindPhoneFragment.this.navigateToNextPage();
                }
            });
        }
        
        if (loginInput != null) {
            // 添加跳过按钮
            loginInput.setOptions(R.string.mumu_sdk_skip, -1, 
                    new MuMuSdkLoginOptionTv.OptionClickListener() {
                        @Override
                        public void onClick() {
                            showStatusText("跳过绑定");
                            loginWithTicket(ticket);
                        }
                    }, null);
            loginInput.setLoginPageView(this);
            loginInput.setWechatBindPhoneCodeType(getPageType());
        }
        
        return view;
    }
    
    /**
     * isSuccess is true only on the bind path. The wechat success event fires only when loginFrom
     * is 3, the bind succeeded, and the argument user id and the returned uid are both nonzero and
     * differ. The next page gets the returned uid, or the argument uid when the returned one is 0:
     * a returned 0 with argument 42 passes 42.
     */
    private void showLoginSuccess(UserInfo2 userInfo, boolean isSuccess) {
        Bundle args = getArguments();
        int currentUserId = 0;
        if (args != null) {
            currentUserId = args.getInt("user_id");
        }
        
        int newUserId = userInfo.uid;
        
        if (loginFrom == 3 && isSuccess && currentUserId != 0 && 
                newUserId != 0 && currentUserId != newUserId) {
            AnalyticsEvents.trackEvent("login_wechat_success");
        }
        
        Fragment nextFragment = new LoginSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_envelope", userInfo);
        
        if (newUserId != 0) {
            bundle.putInt("user_id", newUserId);
        } else {
            bundle.putInt("user_id", currentUserId);
        }
        
        bundle.putInt(fromKey2, getPageType());
        bundle.putInt(loginFromKey, loginFrom);
        bundle.putBoolean(bindPhoneKey, isSuccess);
        nextFragment.setArguments(bundle);
        
        if (activity != null) {
            activity.showFragment(nextFragment);
        }
        
        // skipPsw is the inverse of isSuccess, so a plain login counts as a skipped bind.
        showBindTips(!isSuccess, userInfo.setPsw);
    }
    
    /**
     * skipPsw true: setPsw true shows the withhold tip and false shows the phone-and-password tip.
     * skipPsw false: setPsw true shows bind success and false shows the set-password hint.
     */
    private void showBindTips(boolean skipPsw, boolean setPsw) {
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skipPsw || setPsw) {
                    if (skipPsw) {
                        int msgId = setPsw ? 
                                R.string.mumu_sdk_login_bind_withhold_tips : 
                                R.string.mumu_sdk_login_bind_phone_and_psw_tips;
                        ToastUtils.showPlainRes(msgId);
                    } else {
                        ToastUtils.showSuccessRes(R.string.mumu_sdk_login_bind_success);
                    }
                } else {
                    ToastUtils.showSuccessRes(
                            R.string.mumu_sdk_login_bind_psw_tips_after_bind_phone);
                }
            }
        });
    }
    
    private void navigateToNextPage() {
        Fragment nextFragment;
        Bundle bundle = new Bundle();
        bundle.putInt(fromKey2, getPageType());
        bundle.putInt(loginFromKey, loginFrom);
        
        // Both targets get the same arguments; only the fragment differs. Nothing is shown when
        // activity is null.
        if (loginFrom == 5) {
            nextFragment = new PasswordRegisterFragment();
            nextFragment.setArguments(bundle);
            if (activity == null) {
                return;
            }
            activity.showFragmentSlideLeft(nextFragment);
            return;
        }
        
        nextFragment = new OtherLoginFragment();
        nextFragment.setArguments(bundle);
        if (activity == null) {
            return;
        }
        activity.showFragmentSlideLeft(nextFragment);
    }
    
    private boolean isRebindMode() {
        return loginFrom == 5;
    }

    @Override
    public boolean onBackPressed() {
        navigateToNextPage();
        // Back never closes this page directly. It always navigates onward and reports the press
        // as handled.
        return true;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loginInput != null) {
            loginInput.show(this);
        }
        reportPageType();
    }

    @Override
    public int getPageType() {
        // 7 in rebind mode, 8 otherwise. This value goes to the input layout, the next pages and
        // reportPageType.
        return isRebindMode() ? 7 : 8;
    }

    @Override
    public void onLoginResult(UserInfo2 userInfo, int errorCode, String message) {
        if (loginInput != null) {
            loginInput.setLoading(false);
        }
        
        // Status types 13 and 14 mark this path; onLoginResultWithKey uses 9 and 10 for the same
        // two modes.
        int statusType = isRebindMode() ? 13 : 14;
        
        if (userInfo != null) {
            showLoginSuccess(userInfo, false);
            showStatus(statusType, false);
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the message is shown as a toast on the UI thread, not inline
                        // in the input layout as on the bind path.
                        ToastUtils.showPlainMessage(message);
                    }
                });
            }
            reportStatus(statusType, errorCode, message, false);
        }
    }

    @Override
    public void onLoginResultWithKey(UserInfo2 userInfo, String phone, int errorCode, String message) {
        if (loginInput != null) {
            loginInput.setLoading(false);
        }
        
        // For loginFrom 3 a bind success or fail event is recorded whatever the outcome.
        if (loginFrom == 3) {
            String eventName = (userInfo != null) ? 
                    "login_wechat_bind_success" : "login_wechat_bind_fail";
            AnalyticsEvents.trackEvent(eventName);
        }
        
        int statusType = isRebindMode() ? 9 : 10;
        
        if (userInfo != null) {
            showLoginSuccess(userInfo, true);
            showStatus(statusType, false);
        } else {
            if (loginInput != null) {
                loginInput.showError(message);
            }
            reportStatus(statusType, errorCode, message, false);
        }
    }

    @Override
    public void onLoginReport(boolean success, String message) {
        if (loginInput != null) {
            // The error tip is updated on success and on failure alike. The success toast is
            // posted only when success is true and a work handler exists.
            loginInput.setErrorTip(success, message);
        }
        
        if (success) {
            Handler handler = getWorkHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showSuccessMessage("验证码已发送");
                    }
                });
            }
        }
    }
}
