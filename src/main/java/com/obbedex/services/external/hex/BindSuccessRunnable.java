/*
 * Posted to the main thread by BindPhoneCallback for an accepted bind reply. It logs a success
 * event for bind type 4, then passes the reply and the stored phone to the fragment's routing and
 * bind tips.
 */
package com.obbedex.services.external.hex;

class BindSuccessRunnable implements Runnable {
    private final BindPhoneCallback callback;
    private final UserInfo2 envelope;

    BindSuccessRunnable(BindPhoneCallback callback, UserInfo2 envelope) {
        this.callback = callback;
        this.envelope = envelope;
    }

    @Override
    public void run() {
        if(this.callback.fragment.bindType == 4) {
            AnalyticsEvents.trackEvent("login_wechat_bind_success");
        }

        this.callback.fragment.onLoginResult(this.envelope, true, this.callback.phone);
        this.callback.fragment.showBindTips(false, this.envelope.setPsw);
    }
}
