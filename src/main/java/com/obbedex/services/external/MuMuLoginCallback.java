package com.obbedex.services.external;

/**
 * Receives every login outcome. Check info.getCode() before reading the user fields.
 */
public interface MuMuLoginCallback {
    /**
     * 登录事件
     *
     * @param info MuMuLoginInfo 登录信息
     */
    void onEvent(MuMuLoginInfo info);
}
