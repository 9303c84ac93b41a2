/*
 * Kinds of game event passed to uploadGameEvent, naming which player milestone is reported.
 */
package com.obbedex.services.external;

public enum MuMuGameEventType {
    /**
     * 登录成功
     */
    LOGIN_SUCCESS,
    /**
     * 角色创建
     */
    ROLE_CREATE_SUCCESS,
    /**
     * 角色等级提升
     */
    ROLE_UPGRADE,
    /**
     * 角色上报
     */
    ROLE_REPORT
}
