/*
 * Links the device-id step to the password login. OtherLoginFragment.loginByPassword hands it the
 * typed credentials, and once LoginFlow reports a token it starts the request. PasswordLoginTask
 * then reads the account, activity, owner and flag back from these fields.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

class AccountLoginCallback implements LoginFlow.TokenCallback {
    final OtherLoginFragment owner;
    final String account;
    final String password;
    final Activity activity;
    final boolean showOnFailure;

    AccountLoginCallback(OtherLoginFragment owner, String account, String password, Activity activity, boolean showOnFailure) {
        this.owner = owner;
        this.account = account;
        this.password = password;
        this.activity = activity;
        this.showOnFailure = showOnFailure;
    }

    @Override
    public void onError(int reason, String errorMsg) {
        // A failed device-id fetch takes the same reportFailure path as a failed login. The token
        // itself is never passed on; its arrival only triggers the request.
        owner.reportFailure(reason, errorMsg, showOnFailure);
    }

    @Override
    public void onTokenReady(String token) {
        SdkApiClient.getInstance().loginByPassword(account, password, new PasswordLoginTask(this, activity));
    }
}
