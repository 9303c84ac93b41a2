package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * SDK回调接口
 */
@SuppressWarnings("unused")
public interface HubAction {
    /**
     * sdk初始化完成的回调函数
     *
     * @param code  回调处理的返回码，参考{@link HubCode.Init}
     * @param msg   回调的提示信息
     */
    void onInit(int code, String msg);

    /**
     * 登录的回调函数，获取用户登录后的用户信息
     *
     * @param code     回调处理的返回码，参考{@link HubCode.Login}
     * @param msg      回调的提示信息
     * @param userInfo 用户信息模型实例
     */
    void onLogin(int code, String msg, UserInfo userInfo);

    /**
     * code is one of the HubCode.EC_LOGOUT_* reasons, 9150 to 9155.
     */
    void onLogout(int code);

    /**
     * 支付的回调函数，获取支付后的充值信息
     *
     * @param code    回调处理的返回码，参考{@link HubCode.Pay}
     * @param msg     回调的提示信息
     * @param info    订单的充值结果信息
     */
    void onPay(int code, String msg, PayInfo info);

    /**
     * 退出流程的回调
     *
     * @param confirmed true为用户确认退出（或拒绝隐私协议），false为取消退出
     */
    void onQuit(boolean confirmed);

    /**
     * splash页面关闭后的回调
     */
    void onSplash();

    /**
     * SDK界面是否正在显示的回调
     * @param showing true为在显示
     */
    void onIsShowingSdkUi(boolean showing);
}
