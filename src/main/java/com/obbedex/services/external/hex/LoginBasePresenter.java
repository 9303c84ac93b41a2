/*
 * Base for login pages hosted in a LaunchActivity: it reports page views, results and clicks to
 * AnalyticsTracker, requests SMS codes, binds phones, logs in with a ticket and keeps a
 * recent-account list per page type. Every report is posted to the handler from the
 * LaunchActivity's callback, so with any other host nothing is reported. Network results come back
 * through ResponseCallback subclasses that finish in the empty hooks, which concrete pages
 * override; getPageType is the one method each page must supply, and it selects both the analytics
 * page name and the cached account list.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.login.LoginFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面统计
 */
public abstract class LoginBasePresenter extends BaseFragment {

    public static String loginFromKey = "login_from";
    public static String fromKey2 = "from";
    public static String bindPhoneKey = "is_bind_phone";

    /**
     * Page type and title are read when the task runs, not when it is posted.
     */
    public void reportPageType() {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.trackLoginPageView(getPageType(), getPageTitle());
                }
            });
        }
    }

    /**
     * Goes through showStatus, so the success report takes two posts to the UI handler.
     */
    public void reportStatusFlag(final boolean flag) {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showStatus(getPageType(), flag);
                }
            });
        }
    }


    public void reportStatus(final int pageType, final int status, final String message, final boolean clicked) {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // false marks a failed login; status and message describe the error.
                    AnalyticsTracker.trackLoginResult(pageType, false, status, message, clicked);
                }
            });
        }
    }

    /**
     * Posts once here and again inside reportStatus, so the page type is read before the second
     * post.
     */
    public void reportDelayedStatus(final int status, final String message, final boolean clicked) {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportStatus(getPageType(), status, message, clicked);
                }
            });
        }
    }


    public void reportFailure(int status, String message, boolean clicked) {
        reportDelayedStatus(status, message, clicked);
    }


    public void showStatus(final int pageType, final boolean clicked) {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success is reported with status -1 and no message.
                    AnalyticsTracker.trackLoginResult(pageType, true, -1, null, clicked);
                }
            });
        }
    }

    public void showStatusText(final String text) {
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.trackButtonClick(text, getPageTitle());
                }
            });
        }
    }

    public abstract int getPageType();

    /**
     * Null whenever getActivityHost is null, which turns every report method into a no-op.
     */
    public Handler getUiHandler() {
        UiCallback host = getActivityHost();
        if (host != null) {
            return host.getHandler();
        }
        return null;
    }


    /**
     * Returns the host callback's getUiHandler result; null without a LaunchActivity host.
     */
    public Handler getWorkHandler() {
        UiCallback host = getActivityHost();
        if (host != null) {
            return host.getUiHandler();
        }
        return null;
    }

    /**
     * Only a LaunchActivity supplies the callback; a null activity fails the instanceof test too.
     */
    public UiCallback getActivityHost() {
        if (activity != null && activity instanceof LaunchActivity) {
            return ((LaunchActivity) activity).getCallback();
        }
        return null;
    }


    public void onStatusChanged(String event, boolean clicked) {

    }

    public void onVisibilityChanged(boolean isShown) {

    }

    /**
     * An empty phone asks for an SMS code to the logged-in user's own mobile; otherwise the code
     * goes to the phone given.
     */
    private void requestCode(String phone, String type, ResponseCallback<BaseResponse> callback) {
        if (TextUtils.isEmpty(phone)) {
            SdkApiClient.getInstance().sendUserMobileCode(type, callback);
        } else {
            SdkApiClient.getInstance().sendMibaoMobileCode(phone, type, callback);
        }
    }

    // Registers the device first when no token is stored yet, then continues with the request
    private void ensureDeviceAndRequestCode(final String phone, final String type,
                                            final ResponseCallback<BaseResponse> callback) {
        // Without a user manager the request is dropped and the callback never hears back.
        final UserManager manager = UserManager.getInstance();
        if (manager == null) {
            return;
        }
        String token = manager.getToken();
        if (TextUtils.isEmpty(token)) {
            // Prefers the fragment's stored activity, falling back to getActivity(); without
            // either the request is dropped with no callback.
            FragmentActivity fragmentActivity = activity;
            if (fragmentActivity == null) {
                fragmentActivity = getActivity();
            }
            if (fragmentActivity == null) {
                return;
            }
            ResponseCallback<DeviceInfo2> authCallback = new ResponseCallback<DeviceInfo2>(fragmentActivity) {
                @Override
                public void onData(DeviceInfo2 body) {
                    // The code is still requested when the device body is null; only the saving of
                    // id and key is skipped.
                    if (body != null) {
                        UserManager.getInstance().saveDevice(body.getDeviceId(), body.getDeviceKey());
                    }
                    requestCode(phone, type, callback);
                }

                @Override
                public void onFailure(int status, String message) {
                    // A failed device report ends the flow: the code callback gets the failure and
                    // no code is requested.
                    if (callback != null) {
                        callback.onFailure(status, message);
                    }
                }
            };
            SdkApiClient.getInstance().reportDeviceInfo(authCallback);
            return;
        }
        requestCode(phone, type, callback);
    }

    public String getPageTitle() {
        return getPageName(getPageType());
    }

    /**
     * Maps page types 1 to 14 to analytics page names; any other value, 0 included, gives an empty
     * string, so getPageTitle is empty for an unknown page.
     */
    public static String getPageName(int pageType) {
        switch (pageType) {
            case 1:
                return "手机(短信)登录页面";
            case 2:
                return "密码登录页面";
            case 3:
                return "微信登录页面";
            case 4:
                return "已有账号(快速登录)页面";
            case 5:
                return "ID注册页面";
            case 6:
                return "已有账号点击任意账号进行登录后-登录失败弹窗";
            case 7:
                return "ID注册-手机号页面";
            case 13:
                return "ID注册-跳过绑定成功页面";
            case 14:
                return "微信登录-跳过绑定成功页面";
            case 8:
                return "微信登录-手机号页面";
            case 9:
                return "ID注册-绑定成功页面";
            case 10:
                return "微信登录-绑定成功页面";
            case 11:
                return "隐私协议二次确认弹窗";
            case 12:
                return "退出登录二次确认弹窗";
        }
        return "";
    }

    public void loginWithTicket(String ticket) {
        FragmentActivity fragmentActivity = activity;
        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }
        if (fragmentActivity == null) {
            return;
        }
        final Activity host = fragmentActivity;
        final Activity activity = host;
        // The ticket result reaches onLoginResult: failures with null data and the server status,
        // successes with status -1 and no message.
        SdkApiClient.getInstance().skipRegisterMobileBind(ticket, new ResponseCallback<UserInfo2>(host) {
            @Override
            public void onFailure(int status, String message) {
                LoginBasePresenter.this.onLoginResult(null, status, message);
            }

            @Override
            public void onResponse(UserInfo2 body) {
                handleResponse(body);
            }

            @Override
            public void handleResponse(final UserInfo2 raw) {
                if (raw == null) {
                    super.handleResponse(null);
                    return;
                }
                int code = raw.getCode();
                // These three codes count as success and bypass the base handling; the raw
                // response goes to onLoginResult through SdkApiClient.postToMain.
                if (code == 0 || code == 2001 || code == 3001) {
                    SdkApiClient.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            onLoginResult(raw, -1, null);
                        }
                    });
                    return;
                }
                super.handleResponse(raw);
            }

            @Override
            protected String getVerifyData(UserInfo2 data) {
                if (data == null) {
                    return "";
                }
                // Builds the login page from the returned nickname and data; a null result yields
                // an empty string.
                return LoginFlow.buildLoginPage(activity, data.nickName, data);
            }

            @Override
            public void onData(UserInfo2 body) {
                onLoginResult(body, -1, null);
            }
        });
    }


    /**
     * Package-private so LoginListenerAdapter can re-send after a device id is fetched; the same
     * activity is given as host and login activity.
     */
    void requestSmsCode(final String phone, final String type) {
        FragmentActivity fragmentActivity = activity;
        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }
        if (fragmentActivity == null) {
            return;
        }
        ResponseCallback<BaseResponse> callback =
                new SmsLoginCallback(this, fragmentActivity, fragmentActivity, phone, type);
        // An empty phone takes the sendUserMobileCode branch.
        ensureDeviceAndRequestCode(phone, type, callback);
    }


    public void saveRecentAccount(final String accountInfo) {
        // A null account is ignored; without a UI handler nothing is saved either.
        if (accountInfo == null) {
            return;
        }
        final Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any exception here is logged and swallowed, so a failed update never reaches
                    // the caller.
                    try {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        // The page type selects which cached list is read and written.
                        int type = getPageType();
                        List<String> cachedAccounts = LoginCache.getLoginShareAccounts(context, type);
                        ArrayList<String> accounts = new ArrayList<>();
                        if (cachedAccounts != null) {
                            accounts.addAll(cachedAccounts);
                        }
                        // Moves the account to the front: cached [b, a, c] and account a give [a,
                        // b, c]. remove takes out the first equal entry only, so the list is not
                        // otherwise deduplicated.
                        accounts.remove(accountInfo);
                        accounts.add(0, accountInfo);
                        LoginCache.saveLoginShareAccounts(context, type, accounts);
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }
            });
        }
    }

    public void onSmsStatus(String phone, String title, boolean clicked) {
    }

    /**
     * key is sent as the code type; the click report and the send event follow right after the
     * request is started.
     */
    public void sendSmsCode(String phone, String key) {
        requestSmsCode(phone, key);
        showStatusText("获取验证码");
        AnalyticsEvents.trackEvent("login_sms_send");
    }


    /**
     * Binds the phone with code1 and code2; code1 is also the key passed through LoginCallback to
     * onLoginResultWithKey and LoginFlow.createLoginInfo.
     */
    public void bindPhone(String phone, String code1, String code2) {
        FragmentActivity fragmentActivity = activity;
        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }
        if (fragmentActivity == null) {
            return;
        }
        final Activity host = fragmentActivity;
        final Activity activity = host;
        String key = code1;
        SdkApiClient.getInstance().registerMobileBind(phone, code1, code2,
                new LoginCallback(this, activity, host, key));
    }

    public void onBindStatus(String phone, String msg, boolean clicked) {

    }

    /**
     * Called by LoginCallback: data null with the server status on failure, data with status -1 on
     * success.
     */
    public void onLoginResultWithKey(UserInfo2 data, String key, int status, String message) {

    }

    /**
     * Called by loginWithTicket, with the same status convention as onLoginResultWithKey.
     */
    public void onLoginResult(UserInfo2 data, int status, String message) {

    }

    public void onPageReady() {

    }

    /**
     * Called by SmsLoginCallback after a send: true with the server message on success, false with
     * the error message on failure.
     */
    public void onLoginReport(boolean success, String message) {
    }

    /** Input-layout hooks; the login pages that offer the input override them. */
    public void loginByPassword(String account, String password, boolean showOnFailure) {
    }

    public void loginBySmsCode(String mobile, String smsCode, boolean protocolConfirmed) {
    }

    public void loginWithWechatTicket(String ticket, boolean showOnFailure) {
    }

    public void onPasswordInputChanged(boolean show) {
    }

}
