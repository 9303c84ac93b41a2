/*
 * Receives the result of an SMS code request and reports success or failure to the presenter
 * through onLoginReport; phone and type are kept for the retry path in LoginListenerAdapter.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

class SmsLoginCallback extends ResponseCallback<BaseResponse>{
    final LoginBasePresenter presenter;

    @Override
    public void onFailure(int status, String message) {
        presenter.onLoginReport(false, message);
    }

    @Override
    public void onData(BaseResponse body) {
        // A null body reports nothing, neither success nor failure.
        if (body == null) {
            return;
        }
        presenter.onLoginReport(true, body.msg);
        // Page type 1, the SMS login page, also logs a send event.
        if (presenter.getPageType() == 1) {
            AnalyticsEvents.trackEvent("login_sms_send_by_login");
        }
    }

    final Activity loginActivity;
    final String phone;
    final String type;
    SmsLoginCallback(LoginBasePresenter presenter, Activity host, final Activity loginActivity,
                     final String phone, final String type) {
        super(host);
        this.presenter = presenter;
        this.loginActivity = loginActivity;
        this.phone = phone;
        this.type = type;
    }
    @Override
    public void onRetry() {
        // On retry a device id is fetched, then the same phone and code type are sent again.
        LoginFlow.fetchDeviceId(loginActivity, new LoginListenerAdapter(this));
    }
}
