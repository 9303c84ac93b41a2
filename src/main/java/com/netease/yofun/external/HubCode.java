package com.netease.yofun.external;

/**
 * 返回码
 */
@SuppressWarnings("unused")
public final class HubCode {
    /**
     * 正常返回码
     */
    public static final int OK = 0;

    // region 请求异常

    /**
     * 未知异常
     */
    public static final int EC_UNKONW = 9000;

    /**
     * 权限问题
     */
    public static final int EC_FAIL_PERMISSION = 9001;

    /**
     * 用户取消
     */
    public static final int EC_USER_CANCEL = 9002;

    /**
     * 网络问题
     */
    public static final int EC_NO_NETWORK = 9003;

    /**
     * 参数错误
     */
    public static final int EC_FAIL_ARGUMENT = 9004;

    /**
     * 服务端返回问题
     */
    public static final int EC_SERVICE_DATA = 9005;

    /**
     * 渠道关闭
     */
    public static final int EC_CHANNEL_CLOSE = 9006;

    /**
     * 签名错误
     */
    public static final int EC_SIGNATURE = 9007;
    // endregion

    // region 初始化异常
    public static final class Init {
        /**
         * 初始化成功
         */
        public static final int OK = HubCode.OK;
        /**
         * 初始化失败
         */
        public static final int EC_INIT_FAIL = 9100;
        /**
         * 渠道初始化异常
         */
        public static final int EC_INIT_FAIL_CHANNEL = 9101;
        /**
         * 需要隐私政策
         */
        public static final int EC_INIT_FAIL_PRIVACY = 9102;
    }
    // endregion

    // region 登录异常
    public static final class Login {
        /**
         * 登录成功
         */
        public static final int OK = HubCode.OK;
        /**
         * 未知异常
         */
        public static final int EC_FAIL = HubCode.EC_UNKONW;
        /**
         * 用户取消
         */
        public static final int EC_USER_CANCEL = HubCode.EC_USER_CANCEL;
        /**
         * 网络问题
         */
        public static final int EC_FAIL_NET = HubCode.EC_NO_NETWORK;
        /**
         * 渠道关闭
         */
        public static final int EC_CHANNEL_CLOSE = HubCode.EC_CHANNEL_CLOSE;
        /**
         * 签名错误
         */
        public static final int EC_SIGNATURE = HubCode.EC_SIGNATURE;
    }

    /**
     * 支付异常
     */
    public static final class Pay {
        /**
         * 支付成功
         */
        public static final int OK = HubCode.OK;
        /**
         * 未知异常
         */
        public static final int EC_FAIL = HubCode.EC_UNKONW;
        /**
         * 用户取消
         */
        public static final int EC_USER_CANCEL = HubCode.EC_USER_CANCEL;
        /**
         * 网络问题
         */
        public static final int EC_FAIL_NET = HubCode.EC_NO_NETWORK;
        /**
         * 参数错误
         */
        public static final int EC_FAIL_ARGUMENT = HubCode.EC_FAIL_ARGUMENT;
        /**
         * 渠道关闭
         */
        public static final int EC_CHANNEL_CLOSE = HubCode.EC_CHANNEL_CLOSE;
    }
    // endregion

    /**
     * 退出原因 - 未知
     */
    public static final int EC_LOGOUT_UNKNOWN = 9150;
    /**
     * 退出原因 - 宿主调用API导致的退出
     */
    public static final int EC_LOGOUT_SDK_API_CALLED = 9151;
    /**
     * 退出原因 - 儿童防沉迷导致的退出
     */
    public static final int EC_LOGOUT_CHILD_DEFEND = 9152;
    /**
     * 退出原因 - 用户通过SDK UI切换账号导致的退出
     */
    public static final int EC_LOGOUT_USER_SWITCH_ACCOUNT_VIA_SDK_UI = 9153;
    /**
     * 退出原因 - 用户通过SDK UI退出导致的退出
     */
    public static final int EC_LOGOUT_USER_LOGOUT_VIA_SDK_UI = 9154;
    /**
     * 退出原因 - 登录过期导致的退出
     */
    public static final int EC_LOGOUT_TOKEN_INVALID = 9155;

    /**
     * 登录方式：未知
     */
    public static final int SOURCE_LOGIN_CODE_UNKNOWN = 9160;

    /**
     * 登录方式：SDK ui
     */
    public static final int SOURCE_LOGIN_CODE_SDK_UI = 9161;

    /**
     * 登录方式：token
     */
    public static final int SOURCE_LOGIN_CODE_TOKEN = 9162;

    /**
     * 登录方式：切换账号
     */
    public static final int SOURCE_LOGIN_CODE_SWITCH_ACCOUNT = 9163;
}
