/*
 * These are string keys and "1"/"0" switch values for the feature map that clientFeature returns.
 * Each key names a client behaviour to turn off.
 */
package com.netease.yofun.external;

/**
 * 客户端特性的键和开关值
 */
public class HubFeature {
    /**
     * 关闭webview预加载新版本
     */
    public static final String DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";

    /**
     * 关闭GameActivity里面的webview复用
     */
    public static final String DISABLE_GAMEACTIVITY_WEBVIEW_REUSE = "disable_game_webview_reuse";
    
    /**
     * 关闭登录弹窗关闭功能
     */
    public static final String DISABLE_LOGIN_CLOSE = "disable_login_close";
    /**
     * 关闭切换账号功能
     */
    public static final String DISABLE_SWITCH_ACCOUNT = "disable_switch_account";
    /**
     * 关闭SDK内部的生命周期页
     */
    public static final String DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";

    /**
     * 关闭身份注册
     */
    public static final String DISABLE_ID_REGISTRATION = "disable_id_registration";

    /**
     * The switch values are strings, not numbers. For example, mapping DISABLE_SWITCH_ACCOUNT to
     * OP_ON stores the text "1" in the map.
     */
    public static final String OP_ON = "1";
    public static final String OP_OFF = "0";
}
