/*
 * Handles the result of a phone bind request and hands it to the presenter under the bind key.
 * Success codes 0, 2001 and 3001 are posted as a LoginResultRunnable; other responses go to the
 * base class, whose outcome arrives in onData or onFailure.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

class LoginCallback extends ResponseCallback<UserInfo2> {
    final LoginBasePresenter presenter;


    @Override
    protected String getVerifyData(UserInfo2 data) {
        // Builds the login page with no nickname, unlike the ticket login.
        return LoginFlow.buildLoginPage(loginActivity, null, data);
    }


    @Override
    public void onFailure(final int status, final String message) {
        presenter.onLoginResultWithKey(null, key, status, message);
    }

    @Override
    public void onResponse(UserInfo2 body) {
        handleResponse(body);
    }

    final Activity loginActivity;
    final String key;

    LoginCallback(LoginBasePresenter presenter, Activity host, final Activity loginActivity,
                  final String key) {
        super(host);
        this.presenter = presenter;
        this.loginActivity = loginActivity;
        this.key = key;
    }


    @Override
    public void handleResponse(UserInfo2 raw) {
        // A null response is reported to the presenter as a failure, on the main thread like
        // every other result.
        if (raw == null) {
            SdkApiClient.postToMain(new Runnable() {
                @Override
                public void run() {
                    onFailure(-1, null);
                }
            });
            return;
        }
        int code = raw.getCode();

        // This path skips onData, so the entry URL and login info are not saved here.
        if (code == 0 || code == 2001 || code == 3001) {
            SdkApiClient.postToMain(new LoginResultRunnable(this, raw));
            return;
        }
        super.handleResponse(raw);
    }

    @Override
    public void onData(UserInfo2 body) {
        // The entry URL and login info are stored before the presenter is told of the success.
        LoginCache.saveEntryUrl(body);
        LoginFlow.createLoginInfo(loginActivity, key, body);
        presenter.onLoginResultWithKey(body, key, -1, null);
    }
}
