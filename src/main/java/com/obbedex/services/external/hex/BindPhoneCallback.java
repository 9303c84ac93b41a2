/*
 * Handles the server reply to the mobile bind registration that BindPhoneFragment2 sends for bind
 * types 1 and 4. It reports back through the fragment's package-visible fields and methods. A
 * failure clears the submit button's loading state and shows the error text as a toast. A reply
 * with code 0, 2001 or 3001 is posted to the main thread as a BindSuccessRunnable. Any other code
 * goes to the base class handling. The entered phone is kept so that later login steps can record
 * it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.ToastUtils;

class BindPhoneCallback extends ResponseCallback {
    final BindPhoneFragment2 fragment;
    final String phone;

    BindPhoneCallback(BindPhoneFragment2 fragment, Activity activity, String phone) {
        super(activity);
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    protected String getVerifyData(BaseResponse response) {
        return getVerifyData((UserInfo2) response);
    }

    /**
     * Builds the verification data from the login page for the fragment's activity, passing no
     * account name.
     */
    protected String getVerifyData(UserInfo2 response) {
        return LoginFlow.buildLoginPage(fragment.getActivity(), null, response);
    }

    @Override
    public void onFailure(int httpStatusCode, String errorMessage) {
        fragment.submitButton.hideLoading();

        // Only bind type 4 logs a failure event of its own.
        if(fragment.bindType == 4) {
            AnalyticsEvents.trackEvent("login_wechat_bind_fail");
        }

        ToastUtils.showPlain(fragment.getActivity(), errorMessage);
    }

    @Override
    public void onResponse(Object response) {
        this.handleLoginResponse((UserInfo2)response);
    }

    @Override
    public void handleResponse(BaseResponse baseResponse) {
        this.handleLoginResponse((UserInfo2)baseResponse);
    }

    public void handleLoginResponse(UserInfo2 response) {
        switch(response.getCode()) {
            case 0:
            case 2001:
            case 3001:
                SdkApiClient.postToMain(new BindSuccessRunnable(this, response));
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onData(BaseResponse response) {
        this.handleLoginSuccess((UserInfo2)response);
    }

    public void handleLoginSuccess(UserInfo2 response) {
        if(fragment.bindType == 4) {
            AnalyticsEvents.trackEvent("login_wechat_bind_success");
        }

        // Saves the entry URL and the login info under the entered phone before the fragment
        // routes on to the next screen and picks its toast.
        LoginCache.saveEntryUrl(response);
        LoginFlow.createLoginInfo(fragment.getActivity(), this.phone, response);
        fragment.onLoginResult(response, true, this.phone);
        fragment.showBindTips(false, response.setPsw);
    }
}
