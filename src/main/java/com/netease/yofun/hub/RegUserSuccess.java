/*
 * Writes the server's uid into the shared ApiInfo as hub uid and into the request's UserInfo, then
 * reports code 0 with an empty message.
 */
package com.netease.yofun.hub;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Success;

class RegUserSuccess implements Success<UserResponse> {

    final RegUserRequest request;

    RegUserSuccess(RegUserRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(UserResponse response) {
        String hubUid = response.getUid();
        Api.getInstance().getInfo().setHubUid(hubUid);

        request.info.setUid(hubUid);
        if (null != request.callback) {
            request.callback.onResult(0, "", request.info);
        }
    }
}
