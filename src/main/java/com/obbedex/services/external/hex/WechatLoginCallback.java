/*
 * Handles the reply that WechatLoginThread replays, reading the fragment and account name from
 * that thread. A failure logs an event and toasts the message. Data logs success, saves the entry
 * URL and builds the login page for the thread's account name. Verification data comes from the
 * same builder.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.ToastUtils;

class WechatLoginCallback extends ResponseCallback<UserInfo2> {
    final WechatLoginThread thread;

    WechatLoginCallback(WechatLoginThread thread, Activity activity) {
        super(activity);
        this.thread = thread;
    }

    @Override
    protected String getVerifyData(UserInfo2 userInfo2) {
        return LoginFlow.buildLoginPage(this.thread.fragment.getActivity(), this.thread.accountName, userInfo2);
    }

    @Override
    public void onFailure(int httpStatusCode, String errorMessage) {
        AnalyticsEvents.trackEvent("login_wechat_fail");
        ToastUtils.showPlain(this.thread.fragment.getActivity(), errorMessage);
    }

    @Override
    public void onData(UserInfo2 userInfo2) {
        AnalyticsEvents.trackEvent("login_wechat_success");
        LoginCache.saveEntryUrl(userInfo2);
        LoginFlow.buildLoginPage(this.thread.fragment.activity, this.thread.accountName, userInfo2);
    }
}
