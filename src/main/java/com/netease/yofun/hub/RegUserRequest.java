/*
 * POST for hub user registration whose body is the given map; it keeps the user and callback so
 * the success and failure handlers it installs can answer with that same UserInfo.
 */
package com.netease.yofun.hub;

import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Post;

import java.util.HashMap;

class RegUserRequest extends Post<UserResponse> {

    final HashMap map;
    final UserInfo info;
    final UserRegistry.UserCallback callback;

    RegUserRequest(String url,
                   HashMap map,
                   UserInfo userInfo,
                   UserRegistry.UserCallback callback) {
        super(url);

        this.map = map;
        this.info = userInfo;
        this.callback = callback;

        this.mContent = map;
        this.mSuccess = new RegUserSuccess(this);
        this.mFail = new RegUserFail(this);
    }

}
