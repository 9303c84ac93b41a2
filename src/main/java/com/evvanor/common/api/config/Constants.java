/*
 * Holds the SDK's endpoint URLs as static strings, computed once when the class is first
 * initialized. Most API URLs are built on a base URL read from the INI config, and the H5 order
 * and platform pay-callback URLs on a separately configured pay base. The log, collect and update
 * URLs pick a test or production host depending on whether the configured API URL contains
 * "sdk-test". The config is read through SDKManager.mApplication at initialization time, so
 * whatever that holds then fixes every value. getSdkPrivacyUrl is the exception: it builds its URL
 * on each call.
 */
package com.evvanor.common.api.config;

import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.ConfigINIUtil;

/**
 * 常量API
 */
public class Constants {

    //OAID证书地址前缀
    public static final String BASIC_URL_OAID_CEM = "https://yisdk-api.sdk-prod.example/certs/oaid/";

    //是否测试环境
    public static Boolean BASIC_URL_ENVIR_TEST = getCurrentEnvironment();

    /**
     * Returns true only when the configured API URL contains "sdk-test". The config is read again
     * on every call, and each environment-dependent constant below calls this during class
     * initialization.
     */
    private static Boolean getCurrentEnvironment(){
        if(getCommonApiUrl().contains("sdk-test")){
            return true;
        }
        return false;
    }
    //基础URL
    public static String BASIC_URL_TITLE = "";
    //支付URL前缀
    public static String BASIC_MDSURL_TITLE = ConfigINIUtil.readConfigFromFile(SDKManager.mApplication,"SDK_URL_PAY","https://pay.sdk-prod.example/")+"/";

    static {
        // Java runs static initializers in source order, so this block runs after
        // BASIC_URL_TITLE's "" initializer and before the fields declared below it. Those fields
        // therefore concatenate the configured base; if the block were moved below them, they
        // would be built on the empty string. Example: for a configured API URL A, the base
        // becomes A + "/", and BASIC_URL_ACTIVE becomes A + "/?ct=loadlog&ac=active".
        BASIC_URL_TITLE = getCommonApiUrl()+"/";
    }

    private static String getCommonApiUrl() {
        // Delegates to ConfigINIUtil with the application reference held by SDKManager; this
        // method keeps no copy of the result.
        String apiUrl = ConfigINIUtil.getApiUrl(SDKManager.mApplication);
        return apiUrl;
    }

    //广告上报
    public static final String BASIC_URL_ADVERT = (getCurrentEnvironment()?"http://log.sdk-test":"http://log.sdk-prod") + ".example/?ct=log&ac=putin_log";
    //广告正式服请求转化查询
    public static final String BASIC_URL_ADVERT_CONVERT_INQUERY = (getCurrentEnvironment()?"https://collect.sdk-test":"https://collect.sdk-prod") + ".example/api/v1/attributions/report/inquery";
    //广告正式转化上报
    public static final String BASIC_URL_ADVERT_CONVERT_REPORT = (getCurrentEnvironment()?"https://collect.sdk-test":"https://collect.sdk-prod") + ".example/api/v1/events/media/attribution/report";

    //广告正式服上报埋点
    public static final String BASIC_URL_TRACK_lOG_REPORT = (getCurrentEnvironment()?"https://collect.sdk-test":"https://collect.sdk-prod") + ".example/api/v2/collect/track";
    //广告变现
    public static final String BASIC_URL_ADVERT_MONETIZE = (getCurrentEnvironment()?"https://collect.sdk-test":"https://collect.sdk-prod") + ".example/api/v1/events/media/ad";

    //防沉迷支付 重新认证-登录-登出
    public static String BASIC_URL_ADDICTION_LOGIN_OUT = Constants.BASIC_URL_TITLE + "?ct=addiction&ac=heartbeat";
    //更新接口
    public static String BASIC_URL_UPDATE = (getCurrentEnvironment()?"http://api.sdk-test.example/":"http://api.sdk-prod.example/") + "?ct=init&ac=update";
    //激活接口
    public static String BASIC_URL_ACTIVE = Constants.BASIC_URL_TITLE + "?ct=loadlog&ac=active";
    //下单接口
    public static String BASIC_URL_ORDER = Constants.BASIC_URL_TITLE + "?ct=union&ac=make_order";
    //订单状态
    public static String BASIC_URL_ORDER_STATE = Constants.BASIC_URL_TITLE + "?ct=order&ac=pay_status";
    //查询订单状态
    public static String BASIC_URL_QUERY_ORDER_STATE = Constants.BASIC_URL_TITLE + "?ct=order&ac=get_status";
    //H5下单
    public static String BASIC_URL_H5ORDER = Constants.BASIC_MDSURL_TITLE + "?ct=wap";
    //获取支付方式接口
    public static String BASIC_URL_ORDER_INCOME_WAY = Constants.BASIC_URL_TITLE + "?ct=pay&ac=income_way";
    //登录接口
    public static String BASIC_URL_USER_LOGIN = Constants.BASIC_URL_TITLE + "?ct=union&ac=login";
    //登录时打日志接口 loadlog/online
    public static String BASIC_URL_USER_LOGIN_DOT_LOG = Constants.BASIC_URL_TITLE + "?ct=loadlog&ac=online";
    //角色创建接口
    public static String BASIC_URL_ROLD_ADD = Constants.BASIC_URL_TITLE + "?ct=role&ac=add";
    //创建角色上报扩展接口
    public static String BASIC_URL_EXTEND_ROLD_ADD =  Constants.BASIC_URL_TITLE + "?ct=api_extend&ac=create_role";
    //退出游戏
    public static String BASIC_URL_EXTEND_EXIT_GAME = Constants.BASIC_URL_TITLE + "?ct=api_extend&ac=exit_game";
    //角色登录接口
    public static String BASIC_URL_ROLD_LOGIN = Constants.BASIC_URL_TITLE + "?ct=role&ac=login";
    //角色登录上报扩展接口
    public static String BASIC_URL_EXTEND_ROLE_LOGIN = Constants.BASIC_URL_TITLE + "?ct=api_extend&ac=enter_game";
    //角色升级接口
    public static String BASIC_URL_ROLD_LEVEL = Constants.BASIC_URL_TITLE + "?ct=role&ac=level";
    //角色升级上报扩展接口
    public static String BASIC_URL_EXTEND_ROLD_LEVEL = Constants.BASIC_URL_TITLE + "?ct=api_extend&ac=upgrade_role";
    //SDK版本初始化接口
    public static String BASIC_URL_INIT_SDK = Constants.BASIC_URL_TITLE+ "?ct=init";
    //查询游戏版本更新
    public static String BASIC_URL_INIT_SDK_CHECK_UPDATE = Constants.BASIC_URL_TITLE+ "?ct=init&ac=check_update";
    //维护接口
    public static String BASIC_URL_DOWNTIME = "https://yxfile.sdk-prod.example/yisdk/notice.json";
    //腾讯支付回调地址，直接加?拼接回调参数
    public static String BASIC_URL_TX_PAY = "https://yisdk-api.sdk-prod.example/index.php/notify/index/channel/yaowanqq?";
    //平台支付回调
    public static String BASIC_URL_GOWAN_TX_PAY = Constants.BASIC_MDSURL_TITLE+"midas_notify.php";
    //华为支付回调
    public static String BASIC_URL_GOWAN_HW_PAY = "https://yisdk-api.sdk-prod.example/index.php/notify/index/channel/huawei/platform_version/2?";
    //腾讯渠道订单状态上报
    public static String BASIC_URL_TX_YAOWANQQ_H5_PAY = Constants.BASIC_URL_TITLE+"?ct=notify&channel=gowan";
    //实名认证
    public static String BASIC_REALNAME_APPLY = Constants.BASIC_URL_TITLE+ "?ct=user&ac=real_name";
    //sdk版本号
    public static String SDK_Version = "9.7.2";
    /**
     * 好评激励
     * */
    //查询用户好评信息
    public static String BASIC_GOOD_COMMENT = Constants.BASIC_URL_TITLE + "?ct=evaluate&ac=get_info";
    //领取好评
    public static String BASIC_GOOD_COMMENT_GIFT = Constants.BASIC_URL_TITLE + "?ct=evaluate&ac=receive_gift";
    //好评上报
    public static String BASIC_GOOD_COMMENT_NUMBER = Constants.BASIC_URL_TITLE + "?ct=evaluate&ac=log_record";

    /**
     * Builds the privacy-clause page URL from the current platform name plus the SDK type, game id
     * and company name read from config, with the theme fixed to light. Because it runs at call
     * time, it reflects values changed after class initialization.
     */
    public static String getSdkPrivacyUrl(){
        String platformName = SDKManager.getInstance().getPlatformName();
        String sdkType = ConfigINIUtil.getSDKType(SDKManager.getInstance().mApplication);
        String qxGameId = ConfigINIUtil.getQxGameId(SDKManager.getInstance().mApplication);
        return "https://h5api.sdk-prod.example/clause/short?channel="+platformName+"&gosdk_type="+sdkType+"&theme=light&game_id="+qxGameId+"&company="+ConfigINIUtil.getCompanySubjectName(SDKManager.getInstance().mApplication);
    }
}
