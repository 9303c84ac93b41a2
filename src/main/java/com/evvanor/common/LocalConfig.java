/*
 * Static SDK-wide flags; testAd is read once, when the class initializes, from the advert test
 * setting of SDKManager.mApplication.
 */
package com.evvanor.common;

import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.ConfigJsonCatchUtil;

public class LocalConfig {
    public static boolean igonreAntiAddictionLogin = false;  //(此字段为内部字段，请不修改)渠道请忽略
    public static boolean testAd = ConfigJsonCatchUtil.getAdvertDataTestEnable(SDKManager.mApplication);  //广告测试开关，从配置读取
    public static boolean goodCommentSwitch = false;
}
