/*
 * Holds the inputs of one SMS-code login until the token step finishes, then starts the mobile
 * login request. onError passes the failure to the fragment, and onTokenReady hands this object
 * and the activity to SmsLoginResultHandler.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

/**
 * Carries the login inputs from fetching the device id to the request call; reportFlag is
 * forwarded to every failure and success report.
 */
class SmsCodeLoginCallback implements LoginFlow.TokenCallback {

  final SmsLoginFragment fragment;
  final String account;
  /**
   * Sent as the second argument of loginByMobile.
   */
  final String password;
  final Activity activity;
  final boolean reportFlag;

  SmsCodeLoginCallback(SmsLoginFragment fragment, String account, String password, Activity activity,
      boolean reportFlag) {
    this.fragment = fragment;
    this.account = account;
    this.password = password;
    this.activity = activity;
    this.reportFlag = reportFlag;
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
    fragment.reportFailure(errorCode, errorMessage, reportFlag);
  }

  @Override
  public void onTokenReady(String yxGameToken) {
    // The token is not used; the call sends account and code to loginByMobile.
    SdkApiClient.getInstance()
        .loginByMobile(account, password, new SmsLoginResultHandler(this, activity));
  }
}
