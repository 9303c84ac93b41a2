/*
 * Handles the server reply for an SMS code login, relaying it to the fragment, account, activity
 * and flag held by the SmsCodeLoginCallback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginFlow;

class SmsLoginResultHandler extends ResponseCallback<UserInfo2> {

  final SmsCodeLoginCallback callback;

  SmsLoginResultHandler(SmsCodeLoginCallback callback, Activity activity) {
    super(activity);
    this.callback = callback;
  }

  @Override
  protected String getVerifyData(UserInfo2 response) {
    callback.fragment.handleLoginResult(response);
    // The verify data is the login page LoginFlow builds for this account and response.
    return LoginFlow.buildLoginPage(callback.activity, callback.account, response);
  }

  @Override
  public void onFailure(int errorCode, String errorMsg) {
    callback.fragment.reportFailure(errorCode, errorMsg, callback.reportFlag);
  }

  @Override
  public void onData(UserInfo2 userInfo) {
    // A null user is treated as failure with code -1 and no message; otherwise the login is
    // cached, recorded, finished and reported in that order.
    if (userInfo != null) {
      LoginCache.saveEntryUrl(userInfo);
      callback.fragment.saveRecentAccount(callback.account);
      AnalyticsEvents.reportAccountEvent(userInfo.gameUid, "login_success_sms");
      LoginFlow
          .finishLogin(callback.fragment.activity, callback.account, userInfo);
      callback.fragment.handleLoginResult(userInfo);
      callback.fragment.reportStatusFlag(callback.reportFlag);
    } else {
      callback.fragment.reportFailure(-1, null, callback.reportFlag);
    }
  }
}
