/*
 * Shows a WeChat QR code and polls the server until the scan is resolved, in one of three modes
 * chosen by the "from" argument: binding WeChat to the logged-in account (2), verifying the user
 * before an account change (3), or login for any other value. onCreateView reads the arguments and
 * inflates the view once, and fetchByMode then requests a QR code and ticket. loadQrcode stores
 * the ticket in wechatTicket and, once the image is shown, pollStatus waits 5 seconds on a new
 * thread and sends the status request for the mode. A 1302 reply reschedules pollStatus on the UI
 * thread, so polling is a chain of one-shot threads rather than a loop. Other replies show success
 * and navigate away, failures go through onError to the failed or warning state, and the refresh
 * button starts the flow again.
 */
package com.obbedex.services.login;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.BindPhoneFragment2;
import com.obbedex.services.external.hex.ChangePasswordFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.UserProfile;
import com.obbedex.services.external.hex.WechatQrResponse;
import com.obbedex.services.external.hex.WechatTicketResponse;
import com.obbedex.services.view.TitleBarView;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackPressListener2 so the host's back press goes through goBack. The inflated view is
 * kept in rootView, so a recreated view reuses it without a new QR request.
 */
public class WechatLoginFragment extends BaseFragment implements BackPressListener2 {

    /**
     * Bound once in initViews. The show and hide methods toggle loadingLayout, resultView and
     * refreshView to switch between the loading, result and retry states.
     */
    private ImageView qrcodeView;
    private TextView tipView;
    private View loadingLayout;
    private ImageView resultView;
    private TextView refreshView;
    protected View rootView;
    /**
     * Ticket of the QR code currently shown, set only in loadQrcode when both URL and ticket are
     * present. It starts empty, so pollStatus takes the error path if it runs before any code was
     * loaded. Every status request sends this value.
     */
    private String wechatTicket = "";
    /**
     * Mode from the "from" argument: 2 is bind, 3 is verify, and any other value is login. It is 0
     * when the argument is missing, which follows the login path but gets the verify tip text from
     * updateTipText.
     */
    private int fromType;
    /**
     * Read only in mode 3, where "mobi_bind", "psw_change" or "pay_psw_change" picks the title, is
     * sent with the QR request, and picks the next screen in onTicketResult. It defaults to an
     * empty string, which bindWechat refuses.
     */
    private String verifyType;
    /**
     * Passed on unchanged to the fragment opened after a successful verification.
     */
    private String formTag;

    /**
     * Modes 2 and 3 get their title from setTitle. The login modes set the bar directly, with a
     * close handler that reports a login cancel, finishes the activity, and tracks a page event.
     * The tip text and refresh button are then set up for every mode.
     */
    private void initViews(View view) {
        qrcodeView = (ImageView) view.findViewById(R.id.mumu_sdk_wechat_qrcode_view);
        tipView = (TextView) view.findViewById(R.id.mumu_sdk_wechat_login_tip);
        loadingLayout = view.findViewById(R.id.mumu_sdk_wechat_loading_layout);
        resultView = (ImageView) view.findViewById(R.id.mumu_sdk_wechat_result_view);
        this.refreshView = (TextView) view.findViewById(R.id.mumu_sdk_wechat_refresh_view);
        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        // i first holds the mode and, in mode 3, is reused as an index for verifyType. i2 is the
        // title string resource.
        int i = fromType;
        int i2;
        int i3;
        if (i == 2) {
            i2 = R.string.mumu_sdk_user_center_wechat_title;
            setTitle(i2);
        } else if (i != 3) {
            titleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            }, getString(R.string.mumu_sdk_sign_in_with_wechat));
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
                    activity.finish();
                }
            });
            AnalyticsEvents.trackEvent("login_wechat_page");
        } else {
            i2 = R.string.mumu_sdk_user_center_wechat_verify;
            // An unknown verifyType leaves the index at -1, so no case matches and the generic
            // WeChat-verify title is kept. For example, "psw_change" maps to 0 and gives the
            // set-password title.
            i = -1;
            switch (verifyType) {
                case "mobi_bind":
                    i = 1;
                    break;
                case "psw_change":
                    i = 0;
                    break;
                case "pay_psw_change":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    i2 = R.string.mumu_sdk_user_center_set_pw_title;
                    break;
                case 1:
                    i2 = R.string.mumu_sdk_user_center_input_bind_phone;
                    break;
                case 2:
                    // The title is the modify-pay-password text only when the current profile says
                    // a pay password is already set. With no profile, or no pay password set, it
                    // falls back to the string in i3.
                    i3 = R.string.mumu_sdk_sdk_pay_pws_verify_fail_content;
                    UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUserId());
                    if (userProfile != null && userProfile.isSetPayPsw()) {
                        i2 = R.string.mumu_sdk_user_center_modify_pay_password;
                        break;
                    }
                    i2 = i3;
                    break;
            }
            setTitle(i2);
        }
        updateTipText();
        // The refresh icon is sized to a square of the configured dimension. setCompoundDrawables
        // uses the drawable's bounds as given, so they must be set first.
        Drawable drawable = getResources().getDrawable(R.drawable.mumu_sdk_wechat_qrcode_refresh);
        i3 = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_login_wechat_refresh_size);
        drawable.setBounds(0, 0, i3, i3);
        this.refreshView.setCompoundDrawables(drawable, null, null, null);
        // Refresh restores the tip text, which the failure states clear or replace, and then
        // requests a new QR code and ticket.
        this.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTipText();
                fetchByMode();
            }
        });
    }

    /**
     * Title bar setup shared by modes 2 and 3: back goes through goBack. Close first lets the
     * activity handle a pay-state back and finishes it only when that returns false. The bar is
     * looked up from rootView, which onCreateView assigns before calling initViews.
     */
    private void setTitle(int i) {
        TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        }, getString(i));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.handlePayStateBack()) {
                    activity.finish();
                }
            }
        });
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
            titleBar.hideCloseButton();
        }
    }

    /**
     * In bind mode, back pops to the stack entry tagged "IdentifyUserFragment". Every other mode
     * uses the activity's normal back navigation.
     */
    private void goBack() {
        if (fromType == 2) {
            activity.popBackStackExclusive("IdentifyUserFragment");
        } else {
            activity.navigateBack();
        }
    }

    /**
     * Mode 1 shows the login tip and mode 2 the bind tip. Any other mode, including 0 and 3, shows
     * the verify tip.
     */
    private void updateTipText() {
        int i = R.string.mumu_sdk_verify_wechat_tip;
        TextView textView;
        switch (fromType) {
            case 1:
                textView = tipView;
                i = R.string.mumu_sdk_login_wechat_tip;
                break;
            case 2:
                textView = tipView;
                i = R.string.mumu_sdk_bind_wechat_tip;
                break;
            default:
                textView = tipView;
                break;
        }
        textView.setText(i);
    }

    /**
     * Starts a fresh QR request for the current mode. It is called on first creation and by the
     * refresh button, and each branch calls loadQrcode on success.
     */
    private void fetchByMode() {
        switch (fromType) {
            case 2:
                fetchQrcode();
                return;
            case 3:
                bindWechat();
                return;
            default:
                startWechatAuth();
                return;
        }
    }

    /**
     * Bind mode needs the logged-in token. With no login result or a detached fragment, it goes
     * straight to the failed state and records the failed fetch.
     */
    private void fetchQrcode() {
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (getActivity() != null && loginResult != null) {
            showLoading();
            // The callback is built with the activity. onFailure receives the server code and
            // message.
            SdkApiClient.getInstance().genWeixinBindQrCode(loginResult.getToken(), new ResponseCallback<WechatQrResponse>(getActivity()) {
                @Override
                public void onFailure(int i, String s) {
                    showFailedState();
                    EventTracker.trackWechatCodeObtained(false, s);
                }

                @Override
                public void onData(WechatQrResponse response) {
                    EventTracker.trackFunctionButtonClick("", "");
                    loadQrcode(response);
                }
            });
            return;
        }
        showFailedState();
        EventTracker.trackWechatCodeObtained(false, "当前页面已经销毁");
    }

    /**
     * Login mode first obtains a device id or token through LoginFlow and only then asks for the
     * login QR code. The activity is checked again in onTokenReady because the fragment may have
     * been detached while the first request ran.
     */
    private void startWechatAuth() {
        if (getActivity() == null) {
            EventTracker.trackWechatCodeObtained(false, "当前页面已经销毁");
            showFailedState();
            return;
        }
        showLoading();
        LoginFlow.fetchDeviceId(this.getActivity(), new LoginFlow.TokenCallback() {
            @Override
            public void onError(int i, String s) {
                // Token errors go through onError, so a 1301 code shows the warning state instead
                // of the failed state.
                WechatLoginFragment.this.onError(s, i);
            }

            @Override
            public void onTokenReady(String str) {
                if (getActivity() == null) {
                    EventTracker.trackWechatCodeObtained(false, "当前页面已经销毁");
                    showFailedState();
                    return;
                }
                SdkApiClient.getInstance().fetchWeixinLoginQrCode(new ResponseCallback<WechatQrResponse>(getActivity()) {
                    @Override
                    public void onFailure(int i, String s) {
                        showFailedState();
                        EventTracker.trackWechatCodeObtained(false, s);
                    }

                    @Override
                    public void onData(WechatQrResponse response) {
                        loadQrcode(response);
                    }
                });
            }
        });
    }

    /**
     * Verify mode needs both a login token and a non-empty verifyType, and sends both with the QR
     * request.
     */
    private void bindWechat() {
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (getActivity() == null || loginResult == null || verifyType.isEmpty()) {
            EventTracker.trackWechatCodeObtained(false, "当前页面已经销毁");
            showFailedState();
            return;
        }
        showLoading();
        SdkApiClient.getInstance().genWeixinQrCode(loginResult.getToken(), verifyType, new ResponseCallback<WechatQrResponse>(getActivity()) {
            @Override
            public void onFailure(int i, String s) {
                showFailedState();
                EventTracker.trackWechatCodeObtained(false, s);
            }

            @Override
            public void onData(WechatQrResponse response) {
                loadQrcode(response);
            }
        });
    }

    /**
     * Hides the spinner, stores the ticket and loads the QR image. Polling starts only after the
     * bitmap is set and the tip text restored.
     */
    private void loadQrcode(WechatQrResponse wechatQrResponse) {
        hideLoading();
        String qrcodeUrl = wechatQrResponse.getQrcodeUrl();
        String wechatTicket = wechatQrResponse.getWechatTicket();
        if (qrcodeUrl != null && wechatTicket != null && getActivity() != null) {
            // Stored before the image loads, because pollStatus reads this field when it runs.
            this.wechatTicket = wechatTicket;
            new ImageLoader(this.getActivity()).load(qrcodeUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {
                    showFailedState();
                    EventTracker.trackWechatCodeObtained(false, "");
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    // Restores the tip text in case an earlier failed state cleared it.
                    updateTipText();
                    pollStatus();
                    EventTracker.trackWechatCodeObtained(true, "");
                }
            });
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE: the spinner is shown and the result icon and refresh
     * button are hidden while a request is in flight.
     */
    private void showLoading() {
        loadingLayout.setVisibility(0);
        resultView.setVisibility(8);
        refreshView.setVisibility(8);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(8);
    }

    /**
     * Failure without a message: clears the tip and shows the failed icon and the refresh button,
     * which restarts the flow.
     */
    private void showFailedState() {
        hideLoading();
        resultView.setVisibility(0);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_failed);
        tipView.setText("");
        refreshView.setVisibility(0);
    }

    /**
     * Same layout as the failure state but with the warning icon and the given text. onError uses
     * it for code 1301.
     */
    private void showWarning(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_warn);
        tipView.setText(msg);
        refreshView.setVisibility(View.VISIBLE);
    }

    // Checks the scan result every 5 seconds until the ticket is resolved
    private void pollStatus() {
        // Without a ticket there is nothing to poll, so the error path runs with no message and
        // code -1, and the chain ends.
        if (wechatTicket.isEmpty()) {
            onError((String) null, -1);
            return;
        }
        // Each call starts one new thread that sleeps 5 seconds and sends one status request. The
        // result handlers call pollStatus again on the UI thread only for code 1302, so requests
        // do not overlap and polling stops when any other result arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error(e);
                }
                // Checked after the sleep because the fragment may have been detached during the
                // wait. The dispatch matches fetchByMode, so the mode must stay the same between
                // fetching and polling.
                if (getActivity() == null) {
                    onError((String) null, -1);
                    return;
                }
                switch (fromType) {
                    case 2:
                        submitBindTicket();
                        return;
                    case 3:
                        requestBindTicket();
                        return;
                    default:
                        loginWithTicket();
                        return;
                }
            }
        }).start();
    }

    /**
     * Bind-mode status check that sends the token and the current ticket. Any reply other than
     * 1302 is treated as a successful bind.
     */
    private void submitBindTicket() {
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (getActivity() == null || loginResult == null) {
            onError((String) null, -1);
            return;
        }
        String token = loginResult.getToken();
        String str = wechatTicket;
        ResponseCallback<BaseResponse> responseCallback = new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int i, String s) {
                AnalyticsEvents.trackEvent("account_wechat_bind_fail");
                WechatLoginFragment.this.onError(s, i);
            }

            @Override
            public void onData(BaseResponse response) {
                onBindResult(response);
            }
        };
        SdkApiClient.getInstance().fetchWeixinBindResult(token, str, responseCallback);
    }

    /**
     * On success the bind flag is set on the cached login result and on the current user's
     * profile, each is saved, and the stack returns to the entry tagged "AccountManageFragment".
     */
    private void onBindResult(BaseResponse response) {
        // 1302: result not ready yet, keep polling
        if (response.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollStatus();
                    }
                });
            }
            return;
        }
        AnalyticsEvents.trackEvent("account_wechat_bind_success");
        showSuccess(response.msg);
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (loginResult != null) {
            loginResult.setBindWechat(true);
            UserManager.getInstance().saveLoginResult(loginResult);
        }
        UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUserId());
        if (userProfile != null) {
            userProfile.setBindWechat(true);
            UserManager.getInstance().saveUserProfile(userProfile);
        }
        activity.popBackStackExclusive("AccountManageFragment");
    }

    /**
     * Login-mode status check that sends only the ticket. getVerifyData returns the page built by
     * LoginFlow.buildLoginPage for the returned user and also tracks the auth-success event.
     */
    private void loginWithTicket() {
        SdkApiClient.getInstance().loginWithWeixin(wechatTicket, new ResponseCallback<UserInfo2>(getActivity()) {
            @Override
            protected String getVerifyData(UserInfo2 userInfo2) {
                AnalyticsEvents.trackEvent("login_wechat_auth_success");
                return LoginFlow.buildLoginPage(getActivity(), "", userInfo2);
            }

            @Override
            public void onFailure(int i, String s) {
                AnalyticsEvents.trackEvent("login_wechat_auth_fail");
                AnalyticsEvents.trackEvent("login_wechat_fail");
                WechatLoginFragment.this.onError(s, i);
            }

            @Override
            public void onData(UserInfo2 userInfo2) {
                onLoginResult(userInfo2);
            }
        });
    }

    /**
     * Code 1302 keeps polling, and any other code counts as authorised. 3002 moves to phone
     * binding. Every other code shows success, caches the entry URL and hands the user to
     * LoginFlow.finishLogin.
     */
    private void onLoginResult(UserInfo2 userInfo2) {
        int i = userInfo2.code;
        // 1302: result not ready yet, keep polling
        if (i == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollStatus();
                    }
                });
            }
        } else {
            AnalyticsEvents.trackEvent("login_wechat_auth_success");
            // 3002: account still needs a bound mobile number
            if (i == 3002) {
                onNeedBindMobile(userInfo2);
                return;
            }
            AnalyticsEvents.trackEvent("login_wechat_success");
            showSuccess(userInfo2.msg);
            LoginCache.saveEntryUrl(userInfo2);
            LoginFlow.finishLogin(activity, "", userInfo2);
        }
    }

    /**
     * Verify-mode status check that sends the token and the QR ticket. The response carries the
     * ticket that onTicketResult passes to the next screen.
     */
    private void requestBindTicket() {
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (getActivity() == null || loginResult == null) {
            onError((String) null, -1);
            return;
        }
        SdkApiClient.getInstance().fetchWeixinVerifyTicket(loginResult.getToken(), wechatTicket, new ResponseCallback<WechatTicketResponse>(getActivity()) {
            @Override
            public void onFailure(int i, String s) {
                WechatLoginFragment.this.onError(s, i);
            }

            @Override
            public void onData(WechatTicketResponse response) {
                onTicketResult(response);
            }
        });
    }

    /**
     * On a resolved scan, shows success and opens the screen for verifyType, passing formTag and
     * the ticket from the response. The title depends on the profile: for "psw_change" with a
     * password already set, center_title_id is the modify-password string, otherwise the
     * set-password string. An unknown verifyType shows success and stays on this page.
     */
    private void onTicketResult(WechatTicketResponse response) {
        // 1302: result not ready yet, keep polling
        if (response.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollStatus();
                    }
                });
            }
            return;
        }
        showSuccess(response.msg);
        Bundle bundle = new Bundle();
        bundle.putString(BaseFragment.formTagKey, formTag);
        UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUserId());
        Fragment bindPhoneFragment2;
        switch (verifyType) {
            case "psw_change":
                bindPhoneFragment2 = new ChangePasswordFragment();
                bundle.putString("type", "type_update_psw_by_wechat");
                bundle.putString("ticket", response.wechatTicket);
                bundle.putInt("theme", 2);
                bundle.putInt("center_title_id",
                        userProfile != null && userProfile.isSetPsw() ? R.string.mumu_sdk_user_center_modify_password
                                : R.string.mumu_sdk_user_center_set_pw_title);
                bindPhoneFragment2.setArguments(bundle);
                activity.showFragmentNamed(bindPhoneFragment2, true, "ModifyPswFragment");
                return;
            case "mobi_bind":
                bindPhoneFragment2 = new BindPhoneFragment2();
                bundle.putInt("bind_type", 2);
                bundle.putInt("theme", 2);
                bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_input_bind_phone);
                bundle.putString("ticket", response.wechatTicket);
                bindPhoneFragment2.setArguments(bundle);
                activity.showFragmentNamed(bindPhoneFragment2, true, "BindPhoneFragment");
                return;
            case "pay_psw_change":
                bindPhoneFragment2 = new ChangePasswordFragment();
                bundle.putInt("theme", 2);
                bundle.putString("type", "type_update_pay_psw_wechat");
                bundle.putString("ticket", response.wechatTicket);
                bundle.putInt("center_title_id",
                        userProfile != null && userProfile.isSetPayPsw() ? R.string.mumu_sdk_user_center_modify_pay_password
                                : R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);
                bindPhoneFragment2.setArguments(bundle);
                activity.showFragmentNamed(bindPhoneFragment2, true, "ModifyPswFragment");
                return;
            default:
                return;
        }
    }

    /**
     * After a WeChat login that still needs a phone, the login ticket and uid go to
     * BindPhoneFragment2 with bind_type 4 and theme 1. The user is then identified to the
     * analytics SDK by uid.
     */
    private void onNeedBindMobile(UserInfo2 userInfo2) {
        AnalyticsEvents.trackEvent("login_wechat_to_bind_mobile");
        LoginCache.saveEntryUrl(userInfo2);
        showSuccess(userInfo2.msg);
        String str = userInfo2.ticket;
        int i = userInfo2.uid;
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", str);
        bundle.putInt("user_id", i);
        Fragment bindPhoneFragment2 = new BindPhoneFragment2();
        bindPhoneFragment2.setArguments(bundle);
        activity.showFragmentNamed(bindPhoneFragment2, true, "BindPhoneFragment");
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(userInfo2.uid));
    }

    /**
     * The refresh button is hidden because a resolved flow needs no retry.
     */
    private void showSuccess(String str) {
        hideLoading();
        resultView.setVisibility(0);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_success);
        tipView.setText(str);
        refreshView.setVisibility(8);
    }

    private void showFailure(String str) {
        hideLoading();
        resultView.setVisibility(0);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_failed);
        tipView.setText(str);
        refreshView.setVisibility(0);
    }

    /**
     * Code 1301 shows the warning state with the server message. Any other code shows the failed
     * state with the message, or with empty text when the message is null.
     */
    private void onError(String str, int i) {
        String str2 = "";
        if (i == 1301) {
            showWarning(str);
            return;
        }
        if (str == null) {
            switch (fromType) {
                case 2:
                    str = str2;
                    break;
                case 3:
                    str = str2;
                    break;
                default:
                    str = str2;
                    break;
            }
        }
        showFailure(str);
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        // Arguments are read on every call, also when the view is reused. Without arguments the
        // fields keep their earlier or default values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.fromType = arguments.getInt("from", 0);
            this.verifyType = arguments.getString("verify_type", "");
            formTag = arguments.getString(BaseFragment.formTagKey, "");
        }
        // Inflation, view setup and the first QR request happen only once per instance. When the
        // view is recreated, the stored rootView is returned instead.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.mumu_sdk_fragment_wechat_login, viewGroup, false);
            initViews(this.rootView);
            fetchByMode();
        } else {
            // A reused view has to be detached from its previous parent first
            ViewGroup viewGroup2 = (ViewGroup) this.rootView.getParent();
            if (viewGroup2 != null) {
                // endViewTransition lets a view that is still animating out be removed right away.
                viewGroup2.endViewTransition(this.rootView);
                viewGroup2.removeView(this.rootView);
            }
        }
        // Page-view analytics are sent on every onCreateView, including for a reused view. A JSON
        // error is only logged.
        try {
            JSONObject propertyArgument = new JSONObject();
            propertyArgument.put("page_type", 3);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", propertyArgument);
        } catch (JSONException e) {
            Logger.error(e);
        }
        EventTracker.trackFunctionPageView("微信二维码页面");
        EventTracker.trackFunctionButtonClick("", "");
        return this.rootView;
    }
}
