/*
 * Clears the hub session held in Api's ApiInfo by setting the hub uid, channel uid and channel
 * token to null together, so no half of a session is left behind; every other ApiInfo field keeps
 * its value.
 */
package com.netease.yofun.hub;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;

/**
 * The hub session is the hub uid and the channel credentials kept in ApiInfo after reg_user.
 */
public final class SessionManager {

    private SessionManager() {
    }

    /**
     * Drops the session when the hub server reports it expired (code 1008); the next login
     * registers again.
     */
    public static void invalidate() {
        ApiInfo apiInfo = Api.getInstance().getInfo();
        apiInfo.setHubUid(null);
        apiInfo.setChannelUid(null);
        apiInfo.setChannelToken(null);
    }
}
