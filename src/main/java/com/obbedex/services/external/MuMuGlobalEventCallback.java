/*
 * Callback for SDK-wide events. onLogout receives one of the reason codes 200 to 205 declared
 * here, and isShowingSdkUI reports with a boolean whether an SDK screen is showing.
 */
package com.obbedex.services.external;

/**
 * SDK的全局事件回调
 */
public interface MuMuGlobalEventCallback {

    int MUMU_LOGOUT_UNKNOWN = 200; // 未知原因
    int MUMU_LOGOUT_SDK_API_CALLED = 201; // 通过sdk方法logout
    int MUMU_LOGOUT_CHILD_DEFEND = 202; // 触发防沉迷
    int MUMU_LOGOUT_USER_SWITCH_ACCOUNT_VIA_SDK_UI = 203; // 通过sdk界面切换账号
    int MUMU_LOGOUT_USER_LOGOUT_VIA_SDK_UI = 204; // 通过sdk界面登出
    int MUMU_TOKEN_INVALID = 205; // 登录token失效

    /**
     * sdk即将登出用户账号
     */
    void onLogout(int reason);

    /**
     * 正在展示SDK提供的UI界面
     */
    void isShowingSdkUI(boolean flag);
}
