package com.evvanor.utils;

import android.content.Context;

/**
 * 读取 assets/gowan_res/qxsdkconf.json 中的聚合SDK配置（由 ConfigINIUtil 加载），缺少的键为""或false
 */
public class ConfigJsonCatchUtil {

    private static String getString(Context context, String key) {
        return ConfigINIUtil.getJsonConfig(context).optString(key, "");
    }

    private static boolean getBoolean(Context context, String key) {
        return ConfigINIUtil.getJsonConfig(context).optBoolean(key, false);
    }

    public static String getQxGameId(Context context) {
        return getString(context, "qxGameId");
    }

    public static String getQxFromId(Context context) {
        return getString(context, "qxFromId");
    }

    /**
     * 包类型：appGame、weiduan 或 sy
     */
    public static String getClientTypeString(Context context) {
        return getString(context, "clientTypeString");
    }

    public static boolean getSaleEnable(Context context) {
        return getBoolean(context, "saleEnable");
    }

    public static boolean getAllNetLogEnable(Context context) {
        return getBoolean(context, "allNetLogEnable");
    }

    public static boolean getAllNetTestEnable(Context context) {
        return getBoolean(context, "allNetTestEnable");
    }

    public static boolean getAdvertDataTestEnable(Context context) {
        return getBoolean(context, "advertDataTestEnable");
    }

    /**
     * 广告归因渠道名，可含 toutiao、talkingdata、reyun、gdt、baidu、kuaishou、uc
     */
    public static String getAdvertDataConversionChannelName(Context context) {
        return getString(context, "advertDataConversionChannelName");
    }

    public static boolean getGravityEngineEnable(Context context) {
        return getBoolean(context, "gravityEngineEnable");
    }

    public static String getTopOnAppId(Context context) {
        return getString(context, "topOnAppId");
    }

    public static String getToutiaoAppId(Context context) {
        return getString(context, "toutiaoAppId");
    }

    public static String getGdtAppId(Context context) {
        return getString(context, "gdtAppId");
    }

    public static String getGdtAppkey(Context context) {
        return getString(context, "gdtAppkey");
    }

    public static String getBaiduAppId(Context context) {
        return getString(context, "baiduAppId");
    }

    public static String getBaiduAccessToken(Context context) {
        return getString(context, "baiduAccessToken");
    }

    public static String getRewardedVideoId(Context context) {
        return getString(context, "rewardedVideoId");
    }

    public static String getCommonChannelCfgVersion(Context context) {
        return getString(context, "commonChannelCfgVersion");
    }
}
