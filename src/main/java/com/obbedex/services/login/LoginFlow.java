/*
 * Restores a game login without the login screen when stored credentials allow it, and otherwise
 * opens LaunchActivity with type 1. login2 picks the route: when UserManager reports a logged-in
 * user it tries the first shared account's platform token through loginWithAccount, else the
 * current account's token through loginWithPlatformToken. Both routes first get a device id
 * through fetchDeviceId and then call SdkApiClient. A verification step opens a page through
 * LoginWaiter and returns what it yields. Results are written to UserManager before the caller
 * hears of success.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.PayManager;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.ShareLoginInfo;
import com.obbedex.services.external.hex.ShareLoginStore;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.DeviceInfo2;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginWaiter;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

/**
 * Login helpers for shared-account login and platform-token login.
 */
public class LoginFlow {

    /**
     * Receives the device id once it is known, or the code and message from a failed device-info
     * report.
     */
    public interface TokenCallback {
        void onTokenReady(String token);

        void onError(int code, String message);
    }

    /**
     * In the flows here, cancel covers recoverable failures, and failure is used only when a
     * custom server message removes the current account.
     */
    public interface LoginResultCallback {
        void onLoginSuccess(MuMuLoginInfo info);

        void onLoginCancel(String message);

        void onLoginFailure(String message);
    }

    /**
     * Immutable holder for a single int code, set once in the constructor.
     */
    public static class ResultCode {
        public ResultCode(int code) {
            this.code = code;
        }

        public final int code;
    }

    /**
     * Each path ends either by forwarding success to the MuMuApiImpl handler or by opening
     * LaunchActivity with type 1 when credentials are missing or the login is cancelled or fails.
     */
    public static void login2(final Activity activity) {
        if (UserManager.getInstance().isLoggedIn()) {
            ShareLoginInfo loginInfo = null;
            // use the first shared account, if there is one
            ArrayList<ShareLoginInfo> accounts = ShareLoginStore.instance.queryAll();
            if (accounts != null && accounts.size() > 0) {
                loginInfo = accounts.get(0);
            }

            // All three must hold: the store reports a login, an account was found and its
            // platform token is non-empty; otherwise the launch screen opens at once.
            if (ShareLoginStore.instance.hasLogin() && loginInfo != null && !TextUtils.isEmpty(loginInfo.getPlatformToken())) {
                // The loading dialog is dismissed in every callback before the next screen or the
                // success handler runs.
                final LoadingDialog dialog = LoadingDialog.createWithText(activity, activity.getResources().getString(R.string.mumu_sdk_loading));
                loginWithAccount(activity, loginInfo, new LoginResultCallback() {
                    @Override
                    public void onLoginSuccess(MuMuLoginInfo info) {
                        dialog.dismiss();
                        MuMuApiImpl.getInstance().getHandler().onLoginSuccess(info);
                    }

                    @Override
                    public void onLoginCancel(String message) {
                        dialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }

                    @Override
                    public void onLoginFailure(String message) {
                        dialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }
                });
            } else {
                LaunchActivity.startWithType(activity, 1);
            }
        } else {
            final LoginResult loginResult = UserManager.getInstance().getCurrentAccount();
            // The current account is reused only if it exists, has a non-empty token and is still
            // marked as logged in.
            if (loginResult != null && !TextUtils.isEmpty(loginResult.getToken()) && loginResult.isLogin()) {
                final LoadingDialog dialog = LoadingDialog.createWithText(activity, activity.getResources().getString(R.string.mumu_sdk_loading));
                loginWithPlatformToken(activity, loginResult.getToken(), new LoginResultCallback() {
                    @Override
                    public void onLoginSuccess(MuMuLoginInfo info) {
                        dialog.dismiss();
                        MuMuApiImpl.getInstance().getHandler().onLoginSuccess(info);
                    }

                    @Override
                    public void onLoginCancel(String message) {
                        dialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }

                    @Override
                    public void onLoginFailure(String message) {
                        dialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }
                });
            } else {
                LaunchActivity.startWithType(activity, 1);
            }
        }
    }

    /**
     * Answers from the cache when UserManager already holds a device id, so no request is made.
     * Otherwise it reports device info to the server, caches the returned id and key, and then
     * passes the id on. The callback may therefore run before this method returns or after the
     * server responds.
     */
    public static void fetchDeviceId(final Activity activity, final TokenCallback callback) {
        String deviceId = UserManager.getInstance().getCachedDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            callback.onTokenReady(deviceId);
            return;
        }
        SdkApiClient.getInstance().reportDeviceInfo(new ResponseCallback<DeviceInfo2>(activity) {
            @Override
            public void onFailure(int code, String message) {

                callback.onError(code, message);
            }

            @Override
            public void onData(DeviceInfo2 data) {
                // Caching before the callback means a later call takes the cached path.
                UserManager.getInstance().setDeviceInfo(data.getDeviceId(), data.getDeviceKey());
                callback.onTokenReady(data.getDeviceId());
            }

        });
    }


    /**
     * Logs in with the platform token saved in a shared account. The device id only gates the
     * request: it is fetched first but not sent.
     */
    public static void loginWithAccount(final Activity activity, final ShareLoginInfo shareInfo, final LoginResultCallback callback) {
        fetchDeviceId(activity, new TokenCallback() {
            @Override
            public void onTokenReady(String token) {
                final String savedPlatformToken = shareInfo.getPlatformToken();
                SdkApiClient.getInstance().loginByPaToken(savedPlatformToken, new ResponseCallback<UserInfo2>(activity) {
                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the current account, if any, is marked logged out, so
                        // login2's token branch will skip it next time.
                        LoginResult current = UserManager.getInstance().getCurrentAccount();
                        if (current != null) {
                            current.setLogin(false);
                            UserManager.getInstance().updateAccount(current);
                        }

                        ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);

                        // The caller is told first. Only code 4012 then deletes the shared
                        // account, so other failures leave it for another attempt.
                        callback.onLoginCancel(message);
                        if (code == 4012) {
                            // drop the stored shared account
                            ShareLoginStore.instance.removeGameUser(shareInfo);
                        }
                    }

                    @Override
                    public String getVerifyData(UserInfo2 data) {
                        String url = SdkApiClient.getInstance().ticketUrl(data.getUrl(), data.ticket);
                        // When the page cannot be cancelled and a user token is already present,
                        // the account is saved before the page opens, with an empty mobile number.
                        if (!data.cancelable && !TextUtils.isEmpty(data.userToken)) {
                            LoginFlow.createLoginInfo(activity, "", data);
                        }

                        return LoginWaiter.startLoginAndWait(activity, url, data.cancelable);
                    }

                    @Override
                    public void onData(UserInfo2 data) {
                        String platformToken = data.platformToken;
                        // A response without a platform token keeps the one that was sent, so the
                        // saved LoginResult still carries a token.
                        if (platformToken == null || platformToken.isEmpty()) {
                            data.platformToken = savedPlatformToken;
                        }
                        LoginCache.saveEntryUrl(data);
                        // createLoginInfo makes this the current account before success is
                        // reported. The share-login mark is set only after the callback returns.
                        LoginResult loginResultInfo = LoginFlow.createLoginInfo(activity, "", data);
                        callback.onLoginSuccess(loginResultInfo.convert(102));
                        LoginCache.markShareLogin();
                    }

                    @Override
                    public void onRetry() {
                        // A retry only refreshes the device id cache and ignores both outcomes.
                        // The login is not repeated, and the caller receives a cancel with an
                        // empty message.
                        fetchDeviceId(activity, new TokenCallback() {
                            @Override
                            public void onTokenReady(String token) {

                            }

                            @Override
                            public void onError(int code, String message) {

                            }
                        });

                        callback.onLoginCancel("");
                    }
                });

            }

            @Override
            public void onError(int code, String message) {
                // Failing to get a device id shows the message and ends as a cancel, the same as a
                // rejected login.
                ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);
                callback.onLoginCancel(message);
            }
        });
    }

    /**
     * Logs in with the given platform token together with the device id, and on success updates
     * the current account in place instead of building a new one.
     */
    public static void loginWithPlatformToken(final Activity activity, final String platformToken, final LoginResultCallback callback) {
        fetchDeviceId(activity, new LoginFlow.TokenCallback() {
            @Override
            public void onTokenReady(String token) {

                //using platform token to login
                SdkApiClient.getInstance().loginToGame(token, platformToken, new ResponseCallback<UserInfo2.LoginTokenInfo>(activity) {
                    @Override
                    public void onFailure(int code, String message) {
                        LoginResult current = UserManager.getInstance().getCurrentAccount();
                        if (current != null) {
                            current.setLogin(false);
                            UserManager.getInstance().updateAccount(current);
                        }

                        ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);

                        callback.onLoginCancel(message);
                    }

                    @Override
                    public String getVerifyData(UserInfo2.LoginTokenInfo data) {
                        String url = SdkApiClient.getInstance().ticketUrl(data.getUrl(), data.ticket);

                        return LoginWaiter.startLoginAndWait(activity, url, data.cancelable);
                    }

                    @Override
                    public boolean handleCustomMessage(String message) {
                        ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);
                        LoginResult current = UserManager.getInstance().getCurrentAccount();
                        UserManager.getInstance().removeAccount(current);

                        callback.onLoginFailure(message);
                        return true;
                    }

                    @Override
                    public void onData(UserInfo2.LoginTokenInfo data) {
                        // The game token, uid and openId from the response are copied onto the
                        // stored current account, which is flagged as logged in.
                        AnalyticsEvents.trackEvent("login_by_token");
                        LoginCache.saveEntryUrl(data);
                        LoginResult loginResultInfo = UserManager.getInstance().getCurrentAccount();
                        if (loginResultInfo != null) {
                            loginResultInfo.setPriorLogin(true);
                            loginResultInfo.setLogin(true);
                            loginResultInfo.setGameToken(data.gameToken);
                            loginResultInfo.setGameUid(data.gameUid);
                            loginResultInfo.openId = data.matrixToken;
                            UserManager.getInstance().updateAccount(loginResultInfo);
                            Logger.log("[app <-- sdk] gameInfo");
                            callback.onLoginSuccess(loginResultInfo.convert(102));
                        } else {
                            // With no current account the data has nowhere to go, so the attempt
                            // ends as a cancel.
                            callback.onLoginCancel("");
                        }

                    }

                    @Override
                    public void onRetry() {
                        fetchDeviceId(activity, new LoginFlow.TokenCallback() {
                            @Override
                            public void onTokenReady(String token) {

                            }

                            @Override
                            public void onError(int code, String message) {

                            }
                        });

                        callback.onLoginCancel("");
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);
                callback.onLoginCancel(message);
            }
        });
    }

    /**
     * Saves the result with the given mobile number and hands it to the activity converted with
     * 101, whereas the token routes here use 102.
     */
    public static void finishLogin(BaseActivity activity, String mobile, UserInfo2 data) {
        LoginResult loginResult = LoginFlow.createLoginInfo(activity, mobile, data);
        activity.onLoginSuccess(loginResult.convert(101));
    }

    /**
     * Copies the response into a new LoginResult marked logged in, then stores it in UserManager
     * both as an updated account and as the current one. It passes the game uid and matrix token
     * to PayManager.checkOrder and logs the uid into the analytics SDK.
     */
    public static LoginResult createLoginInfo(Activity activity, String mobile, UserInfo2 data) {
        LoginResult loginResult = new LoginResult();
        loginResult.setGameToken(data.gameToken);
        loginResult.setGameUid(data.gameUid);
        loginResult.setToken(data.userToken);
        loginResult.setPlatformToken(data.platformToken);
        loginResult.setUsername(data.nickName);
        loginResult.setUid(data.uid);
        loginResult.setMobile(mobile);
        loginResult.setRegister(data.register);
        loginResult.setBindMobile(data.bindMobile);
        loginResult.setSetPsw(data.setPsw);
        loginResult.setPriorLogin(true);
        loginResult.setLogin(true);
        loginResult.setBindWechat(data.isBindWechat);
        loginResult.openId = data.matrixToken;
        UserManager.getInstance().updateAccount(loginResult);
        UserManager.getInstance().setCurrentAccount(loginResult);
        PayManager.getInstance().checkOrder(activity, data.gameUid, data.matrixToken);
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(data.uid));

        return loginResult;
    }

    /**
     * Same verification-page step as in loginWithAccount, except that the account is saved early
     * only when a mobile number is also given.
     */
    public static String buildLoginPage(Activity activity, String mobile, UserInfo2 data) {
        String url = SdkApiClient.getInstance().ticketUrl(data.getUrl(), data.ticket);
        if (!TextUtils.isEmpty(mobile) && !data.cancelable && !TextUtils.isEmpty(data.userToken)) {
            LoginFlow.createLoginInfo(activity, mobile, data);
        }

        return LoginWaiter.startLoginAndWait(activity, url, data.cancelable);
    }
}
