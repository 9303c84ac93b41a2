/*
 * Callback for the password login request started by AccountLoginCallback. On success it stores
 * the login, records the account as recent and notifies the hosting activity. On failure it hands
 * the error to OtherLoginFragment.reportFailure.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.view.webview.LoginWaiter;

class PasswordLoginTask extends ResponseCallback<UserInfo2> {
    final AccountLoginCallback parent;

    PasswordLoginTask(AccountLoginCallback accountLoginCallback, Activity activity) {
        super(activity);
        this.parent = accountLoginCallback;
    }


    @Override
    protected String getVerifyData(UserInfo2 t) {
        // A null user or a null ticket URL becomes an empty string. A non-cancelable result that
        // carries a user token is saved before LoginWaiter starts.
        if (t == null) {
            return "";
        }
        String url = SdkApiClient.getInstance().ticketUrl(t.getUrl(), t.ticket);
        if (url == null) {
            url = "";
        }
        if (!t.cancelable && !TextUtils.isEmpty(t.userToken)) {
            LoginFragment.saveLoginResult(parent.activity, "", t);
        }
        return LoginWaiter.startLoginAndWait(parent.activity, url, t.cancelable);
    }

    @Override
    public void onFailure(int reason, String errorMsg) {
        parent.owner.reportFailure(reason, errorMsg, parent.showOnFailure);
    }

    @Override
    public void onData(UserInfo2 t) {
        if (t == null) {
            return;
        }

        LoginCache.saveEntryUrl(t);
        parent.owner.saveRecentAccount(parent.account);
        LoginResult result = LoginFragment.saveLoginResult(parent.activity, "", t);
        // 账号密码登陆成功
        AnalyticsEvents.reportAccountEvent(t.gameUid, "login_success_pwd");

        OtherLoginFragment otherTry = parent.owner;
        // The saved result, converted with 101, goes to the activity's onLoginSuccess, and
        // reportStatusFlag then gets the same showOnFailure flag.
        otherTry.activity.onLoginSuccess(result.convert(101));
        parent.owner.reportStatusFlag(parent.showOnFailure);
    }
}
