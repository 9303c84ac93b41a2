/*
 * Posted by LoginCallback to deliver a success code to the presenter with the callback's key,
 * status -1 and no message.
 */
package com.obbedex.services.external.hex;

class LoginResultRunnable implements Runnable {
    final LoginCallback callback;
    final UserInfo2 envelope;

    LoginResultRunnable(LoginCallback callback, UserInfo2 data) {
        this.callback = callback;
        this.envelope = data;
    }

    @Override
    public void run() {
        callback.presenter.onLoginResultWithKey(envelope, callback.key, -1, null);
    }
}
