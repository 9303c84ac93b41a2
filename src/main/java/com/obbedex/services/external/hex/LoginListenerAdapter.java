/*
 * Passes a device-id fetch result back from SmsLoginCallback's retry: an error becomes a failed
 * send report, a ready token re-sends the code; the token itself is unused.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.login.LoginFlow;

class LoginListenerAdapter implements LoginFlow.TokenCallback {

    final SmsLoginCallback callback;

    LoginListenerAdapter(SmsLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        callback.presenter.onLoginReport(false, message);
    }

    @Override
    public void onTokenReady(String token) {
        callback.presenter.requestSmsCode(callback.phone, callback.type);
    }
}
