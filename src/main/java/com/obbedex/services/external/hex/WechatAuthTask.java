/*
 * Response callback for the ticket login. Both outcomes are logged as analytics events and passed
 * to the owning fragment's showWechatAuthResult with the runnable's shouldBind flag.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

class WechatAuthTask extends ResponseCallback<UserInfo2> {
    final WechatAuthRunnable parent;
    final Activity hostActivity;

    WechatAuthTask(WechatAuthRunnable wechatAuthRunnable, Activity activity, Activity hostActivity) {
        super(activity);
        this.parent = wechatAuthRunnable;
        this.hostActivity = hostActivity;
    }


    @Override
    protected String getVerifyData(UserInfo2 t) {
        // Records the auth-success event, then lets LoginFlow build the result string from the
        // user.
        AnalyticsEvents.trackEvent("login_wechat_auth_success");
        return LoginFlow.buildLoginPage(hostActivity, "", t);
    }

    @Override
    public void onFailure(int reason, String errorMsg) {
        AnalyticsEvents.trackEvent("login_wechat_auth_fail");
        AnalyticsEvents.trackEvent("login_wechat_fail");

        // A failure sends a null user with the server's reason, while onData sends reason -1 and
        // no message.
        parent.owner.showWechatAuthResult((UserInfo2) null, reason, errorMsg, parent.shouldBind);
    }

    @Override
    public void onData(UserInfo2 t) {
        parent.owner.showWechatAuthResult(t, -1, null, parent.shouldBind);
    }
}
