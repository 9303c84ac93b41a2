package com.netease.yofun.external;

/**
 * 游戏事件上报类型
 */
public enum GameEventType {
    /**
     * 玩家登录成功
     */
    LOGIN_SUCCESS,
    /**
     * 玩家创建角色成功
     */
    ROLE_CREATE_SUCCESS,
    /**
     * 玩家角色升级
     */
    ROLE_UPGRADE,
    /**
     * 角色信息上报
     */
    ROLE_REPORT
}
