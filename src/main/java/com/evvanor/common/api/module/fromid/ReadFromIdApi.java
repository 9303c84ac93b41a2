/*
 * Resolves the channel id by trying sources in priority order. getRealFromId prefers the user's
 * from_id, then the static localPId, then a stored "key_channelid" value if the manifest metadata
 * flag allows it, and finally getConfigFromId. getConfigFromId reads gowan_package_id from a
 * META-INF properties file before falling back to the JSON config. None of these methods assign
 * localPId, but when it is set it short-circuits both lookups.
 */
package com.evvanor.common.api.module.fromid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvanor.common.model.QxUser;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.storage.SpUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * @Describe 获取fromID 的几种方式
 */

public class ReadFromIdApi {
    /**
     * 渠道ID
     */
    public static String localPId;

    public static String getRealFromId(Context ctx) {
        if(!TextUtils.isEmpty(QxUser.getInstance().from_id)){
            return QxUser.getInstance().from_id;
        }
        if(!TextUtils.isEmpty(localPId))
            return localPId;
        // The stored override is consulted only when the flag is on; if the stored value is empty,
        // lookup falls through to the config sources.
        if(getIsChangeChanleId(ctx)) {
            String key_oppo_pfID = SpUtils.getStringValue(ctx,"key_channelid");
            if(!TextUtils.isEmpty(key_oppo_pfID))
                return key_oppo_pfID;
        }
        return  getConfigFromId(ctx);
    }

    /**
     * 获取渠道号ID：优先使用已有值，其次读取META-INF配置文件，最后读取配置
     */
    public static String getConfigFromId(Context ctx) {
        String localId = "";

        if(!TextUtils.isEmpty(localPId)){//如果渠道ID已经有值，直接使用
            localId = localPId;
        }else {
            //从META-INF配置文件读取渠道值
            if (ctx.getClass().getResource("/META-INF/gowanConfig.properties") != null) {
                Properties properties = new Properties();// 属性集合对象
                try {
                    // The resource is looked up through the Context's class. If loading fails, the
                    // error is logged and localId stays "", so the JSON config below is used.
                    properties.load(ctx.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
                    localId = properties.getProperty("gowan_package_id");
                    // Returns at once with whatever the property file holds, without consulting
                    // the JSON config.
                    return localId;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //从配置读取
            if (TextUtils.isEmpty(localId)) {//如果渠道ID空，走下面的逻辑
                localId = ConfigJsonCatchUtil.getQxFromId(ctx);
            }
        }

        return localId;
    }
    /**
     * 获取是否动态修改过 channelID
     * @param ctx
     * @return
     */
    public static boolean getIsChangeChanleId(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // Yields false when the app has no metadata bundle or the key is absent.
            return bundle != null && bundle.getBoolean("GOWAN_IsChange_ChanleId", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
