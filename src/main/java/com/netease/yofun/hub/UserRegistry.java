/*
 * Registers a channel user with the hub server. The channel uid and token are stored on the shared
 * ApiInfo and sent as a two-entry POST body. Afterwards the callback receives the same UserInfo,
 * with its uid replaced by the hub uid on success or left unchanged on failure.
 */
package com.netease.yofun.hub;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;

import java.util.HashMap;

public final class UserRegistry {

    public interface ResultCallback {
        void onResult(int errCode, String errMsg);
    }

    public interface UserCallback {
        void onResult(int errCode, String errMsg, UserInfo userInfo);
    }

    static void register(final UserInfo user, final UserCallback callback) {

        ApiInfo apiInfo = Api.getInstance().getInfo();
        apiInfo.setChannelUid(user.getUid());
        apiInfo.setChannelToken(user.getToken());

        HashMap<String, String> map = new HashMap<>(2);
        map.put("channel_uid", user.getUid());
        map.put("channel_token", user.getToken());

        final String url = ServerUrl.getRegUserUrl();
        RegUserRequest request = new RegUserRequest(url, map, user, callback);
        request.send();

    }
}
