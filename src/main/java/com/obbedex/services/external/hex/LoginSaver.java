/*
 * Stores the user id and login token into AppConstants' session fields when initSdk runs, logging
 * the id first.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class LoginSaver extends PayChannelManager {
    @Override
    public void initSdk(Context activity, String userId, String loginToken) {
        SdkLog.debug("userId:" + userId);
        AppConstants.sessionKey = userId;
        AppConstants.sessionToken = loginToken;
    }
}
