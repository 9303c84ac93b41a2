package com.obbedex.services.login;

import android.app.Activity;

import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.PrefsStore;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.UserInfo2;

/**
 * Handles the SMS login reply. Verification and success both build the login page for the captured
 * account and may show the set-password hint.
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
        // On success, the entry url is stored and the login reported before the page is built. The
        // hint is shown afterwards, for new accounts only.
        PrefsStore.saveEntryUrl(accountInfo);
        AnalyticsEvents.reportAccountEvent(accountInfo.gameUid, "login_success_sms");
        LoginFlow.buildLoginPage(callback.fragment.activity, callback.account, accountInfo);
        callback.fragment.showBindPasswordTip(accountInfo);
    }
}
