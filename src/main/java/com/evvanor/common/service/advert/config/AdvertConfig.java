/*
 * Decides from cached configuration whether a channel reports ad conversions; the minimum-amount
 * check is deprecated and always answers false.
 */
package com.evvanor.common.service.advert.config;

import android.content.Context;

import com.evvanor.utils.ConfigJsonCatchUtil;

/**
 * @Desc: 广告sdk统一配置
 */
public class AdvertConfig {

    /**
     * 根据渠道名称配置是否有广告上报
     */
    public static boolean getAdvertChannel(Context context, String channelName) {
        // True when the configured conversion-channel value contains channelName, otherwise false.
        if (ConfigJsonCatchUtil.getAdvertDataConversionChannelName(context).contains(channelName)) {
            return true;
        }
        return false;
    }

    /**
     * 最小充值金额（用于广告投放），已不再使用，固定返回 false
     */
    @Deprecated
    public static boolean getMoneyMin(Context context, int money) {
        return false;
    }
}
