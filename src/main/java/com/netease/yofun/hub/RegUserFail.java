/*
 * Reports a failed hub registration to the request's callback with the original UserInfo, whose
 * uid is left unchanged.
 */
package com.netease.yofun.hub;

import com.netease.yofun.network.request.Fail;

class RegUserFail implements Fail {

    final RegUserRequest request;

    RegUserFail(RegUserRequest request) {
        this.request = request;
    }

    @Override
    public void onFail(int errCode, String errMsg) {
        if (null != request.callback) {
            request.callback.onResult(errCode, errMsg, request.info);
        }
    }
}
