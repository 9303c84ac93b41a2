package com.obbedex.services.login;

import android.app.Activity;

import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.UserInfo2;

/**
 * Handles the SMS login reply. Verification builds the verify page and success finishes the login
 * for the captured account; both may show the set-password hint.
 */
class SmsLoginRequestHandler extends ResponseCallback<UserInfo2> {

    final SmsLoginCallback callback;

    SmsLoginRequestHandler(SmsLoginCallback owner, Activity activity) {
        super(activity);
        this.callback = owner;
    }

    @Override
    public String getVerifyData(UserInfo2 accountInfo) {
        // The hint shows only for new accounts without a password, and it appears before the
        // verification page opens.
        callback.fragment.showBindPasswordTip(accountInfo);
        return LoginFlow.buildLoginPage(callback.fragment.getActivity(), callback.account, accountInfo);
    }

    @Override
    public void onFailure(int code, String message) {
        callback.fragment.showErrorAndResetButton(message);
    }

    @Override
    public void onData(UserInfo2 accountInfo) {
        // On success, the entry url is stored and the login reported before it finishes. The
        // hint is shown afterwards, for new accounts only.
        LoginCache.saveEntryUrl(accountInfo);
        AnalyticsEvents.reportAccountEvent(accountInfo.gameUid, "login_success_sms");
        LoginFlow.finishLogin(callback.fragment.activity, callback.account, accountInfo);
        callback.fragment.showBindPasswordTip(accountInfo);
    }
}
