/*
 * ApiCallback base class that turns server result codes into calls on the subclass's onData,
 * onFailure or onRetry, always posted to the activity's UI thread. handleResponse first resolves
 * code 3001 by swapping in verified data from getVerifyData, then dispatches on the final code:
 * success codes go to onData, token and session errors trigger refreshes and up to three retries,
 * 4001 may force a logout via a dialog, and the rest become failures. Nothing is delivered once
 * the activity is null or finishing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.view.AlertDialog2;

public abstract class ResponseCallback<T extends BaseResponse> implements ApiCallback<T> {

    /**
     * Static, so the three-attempt retry budget is shared by every callback in the process; it is
     * reset only by a success code or when the limit is reached.
     */
    private static int retryCount;

    /**
     * Used for UI-thread posting, resources, dialogs and relaunching; a null activity silences
     * every callback.
     */
    private Activity activity;

    public ResponseCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears the login flag and all three tokens, persists the login and removes it from the
     * shared store, then reports logout code 205 and opens LaunchActivity type 1; the last two
     * steps run even with no current login.
     */
    private void logout() {
        LoginResult login = UserManager.getInstance().getCurrentLogin();
        if (login != null) {
            login.setLogin(false);
            login.setToken(null);
            login.setPlatformToken(null);
            login.setGameToken(null);
            UserManager.getInstance().saveLogin(login);
            ShareLoginStore.instance.removeByLogin(login);
        }
        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        LaunchActivity.startWithType(this.activity, 1);
    }

    /**
     * Hook for code 3001 that returns the verified JSON for this response; the default empty
     * string makes 3001 fail with the verify-cancelled message.
     */
    protected String getVerifyData(T t) {
        return "";
    }

    public abstract void onFailure(int i, String str);

    /**
     * No-op by default; subclasses reissue their request here, otherwise a 1006, 1007 or 1008
     * retry delivers nothing to the caller.
     */
    public void onRetry() {
    }

    @Override
    public void onError(Exception exc) {
        // Network errors become onFailure with code 0 and a connect-failed message, dropped if the
        // activity is gone.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ResponseCallback.this.onFailure(0, ResponseCallback.this.activity.getResources().getString(R.string.mumu_sdk_login_error_connect_server_fialed));
                }
            });
        }
    }

    @Override
    public void onResponse(T obj) {
        handleResponse(obj);
    }

    /**
     * Returning true claims a 4001 message and suppresses the error dialog and logout.
     */
    public boolean handleCustomMessage(String msg) {
        return false;
    }

    public void handleResponse(T t) {
        if (this.activity != null && !this.activity.isFinishing()) {
            // Loops only while the code is 3001; every other path returns after one pass.
            while (true) {
                final int code = t.getCode();
                if (code == 3001) {
                    // If the verified payload also carries 3001, the next pass asks getVerifyData
                    // again with the new object.
                    String verifyData = getVerifyData(t);
                    if (TextUtils.isEmpty(verifyData)) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ResponseCallback.this.onFailure(0, ResponseCallback.this.activity.getResources().getString(R.string.mumu_sdk_webview_verify_cancel_confirm));
                            }
                        });
                        return;
                    }
                    // The verified payload replaces the response and is handled again
                    t = (T) JsonUtils.fromJson(verifyData, t.getClass());
                    // The payload is parsed into the same runtime class as the original response;
                    // a null result fails with the format-error message.
                    if (t == null) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ResponseCallback.this.onFailure(0, ResponseCallback.this.activity.getResources().getString(R.string.mumu_sdk_webview_verify_data_format_error));
                            }
                        });
                        return;
                    }
                    continue;
                }
                // Values are captured as finals because the Runnable runs later on the UI thread.
                final String msg = t.getMsg();
                final T response = t;
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 0:
                            case 3002:
                            case 1302:
                            case 2101:
                            case 2102:
                                // Success codes clear the shared retry budget before handing the
                                // response to onData.
                                ResponseCallback.retryCount = 0;
                                ResponseCallback.this.onData(response);
                                return;
                            case 2001:
                            case 5001:
                            case 5006:
                            case 1001:
                            case 1002:
                                // These codes fail with code 0 and the server message, leaving
                                // retryCount unchanged.
                                ResponseCallback.this.onFailure(0, response.getMsg());
                                return;
                            case 4001:
                                if (!ResponseCallback.this.handleCustomMessage(response.getMsg())) {
                                    ResponseCallback.this.showErrorDialog(response.getMsg());
                                }
                                return;
                            // 4010 passes its own code with an empty message, while 4012 and 1301
                            // pass their code and the server message so subclasses can branch on
                            // them.
                            case 4010:
                                ResponseCallback.this.onFailure(4010, "");
                                return;
                            case 4012:
                                ResponseCallback.this.onFailure(4012, response.getMsg());
                                return;
                            case 1301:
                                ResponseCallback.this.onFailure(1301, response.getMsg());
                                return;
                            case 1006:
                                // Attempts 1 to 3 refresh token and session and call onRetry; a
                                // fourth 1006 without an intervening success resets the count and
                                // fails.
                                if (ResponseCallback.retryCount < 3) {
                                    ResponseCallback.retryCount = ResponseCallback.retryCount + 1;
                                    UserManager.getInstance().refreshToken();
                                    UserManager.getInstance().refreshSession();
                                    ResponseCallback.this.onRetry();
                                    return;
                                }
                                ResponseCallback.retryCount = 0;
                                ResponseCallback.this.onFailure(0, response.getMsg());
                                return;
                            case 1007:
                            case 1008:
                                // Shares the 1006 budget but also refreshes config and channel,
                                // and the channel id is read only after refreshChannel before
                                // being pushed into SdkApiClient.
                                if (ResponseCallback.retryCount < 3) {
                                    ResponseCallback.retryCount = ResponseCallback.retryCount + 1;
                                    UserManager.getInstance().refreshToken();
                                    UserManager.getInstance().refreshSession();
                                    UserManager.getInstance().refreshConfig();
                                    UserManager.getInstance().refreshChannel();
                                    SdkApiClient.getInstance().setChannelId(UserManager.getInstance().getChannelId());
                                    ResponseCallback.this.onRetry();
                                    return;
                                }
                                ResponseCallback.retryCount = 0;
                                ResponseCallback.this.onFailure(0, response.getMsg());
                                return;
                            default:
                                // Unlisted codes fail with the server message, or a generic
                                // unknown-error string when it is empty.
                                if (TextUtils.isEmpty(msg)) {
                                    ResponseCallback.this.onFailure(0, ResponseCallback.this.activity.getResources().getString(R.string.mumu_sdk_unknown_error));
                                } else {
                                    ResponseCallback.this.onFailure(0, msg);
                                }
                                return;
                        }
                    }
                });
                return;
            }
        }
    }

    protected void showErrorDialog(String msg) {
        // A message shows a non-cancelable dialog whose confirm button logs out; an empty message
        // logs out at once.
        if (!TextUtils.isEmpty(msg)) {
            new AlertDialog2.AlertBuilder(this.activity).setTitle(msg).setCancelable(false).setPositiveButton(R.string.mumu_sdk_alert_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    ResponseCallback.this.logout();
                }
            }).show();
        } else {
            logout();
        }
    }

    /**
     * Also receives codes 3002, 1302, 2101 and 2102, so subclasses must check getCode when these
     * need different handling.
     */
    public abstract void onData(T t);
}
