/*
 * String constants for client feature switches. The F_ keys and the OP_ON or OP_OFF values are
 * strings to match the Map<String, String> that clientFeature returns.
 */
package com.obbedex.services.external;

public class MuMuFeature {
    /**
     * Switch values are the strings "1" and "0", not booleans, so compare them with equals.
     */
    public final static String OP_ON = "1";
    public final static String OP_OFF = "0";

    // 禁用(生命周期埋点)
    public final static String F_DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";

    // 禁用(登录窗口关闭按钮)
    public final static String F_DISABLE_LOGIN_CLOSE = "disable_login_close";

    // 禁用(切换账号按钮)
    public final static String F_DISABLE_SWITCH_ACCOUNT = "disable_switch_account";

    // 禁用(获取游戏id功能)
    public final static String F_DISABLE_ID_REGISTRATION = "disable_id_registration";

    // 禁用(游戏activity内部的webview复用)
    public final static String F_DISABLE_GAMEACTIVITY_WEBVIEW_REUSE = "disable_game_webview_reuse";

    // 禁用(webview预加载方案v2)
    public final static String F_DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";
}
