/*
 * Continues the SMS login once the device id arrives. It keeps the fragment, the phone number and
 * the code, sends loginByMobile only if the fragment still has an activity, and sends errors back
 * to the fragment's toast-and-reset path.
 */
package com.obbedex.services.login;

import com.obbedex.services.external.hex.SdkApiClient;

class SmsLoginCallback implements LoginFlow.TokenCallback {

    final LoginFragment fragment;
    final String account;
    final String password;

    SmsLoginCallback(LoginFragment fragment, String account, String password) {
        this.fragment = fragment;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onError(int code, String message) {
        fragment.showErrorAndResetButton(message);
    }

    @Override
    public void onTokenReady(String fetchToken) {
        if (fragment.getActivity() == null) {
            return;
        }

        SdkApiClient api = SdkApiClient.getInstance();
        api.loginByMobile(account, password, new SmsLoginRequestHandler(this, fragment.getActivity()));
    }
}
