/*
 * Reads the host app's label, package name, version code and name, and manifest meta-data through
 * PackageManager, and sends game id and source id lookups to ConfigJsonCatchUtil or a properties
 * file. Whichever of getMetaInt, getMetaBoolean or getMetaString runs first fetches the meta-data
 * Bundle and keeps it in a static field for all three; getMetaMsg fetches it again on every call.
 * Failures return fixed fallbacks rather than throwing: the label "游戏", version code 1, version
 * name "1.0", 0, false, "" or null depending on the method.
 */
package com.evvanor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvanor.utils.futils.FLoggerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ManifestUtil {

    /**
     * Once set, it is never refreshed, so later meta-data lookups skip PackageManager.
     */
    static Bundle metaData;


    // 获取游戏ID
    public static String getGameId(Context context) {
        return ConfigJsonCatchUtil.getQxGameId(context);
    }


    /**
     * @Description 读取游戏的名字
     */
    public static String getLabelRes(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA)
                    .loadLabel(context.getPackageManager()) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "游戏";
    }

    public static int getMetaInt(Context context, String key) {
        if (metaData != null) {
            // Bundle.getInt gives 0 both for a missing key and for a value of another type.
            return metaData.getInt(key);
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
            return metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException ex) {
            FLoggerUtil.Ex("qxyx_utils", ex);
        }
        return 0;
    }

    public static boolean getMetaBoolean(Context context, String key) {
        if (metaData != null) {
            return metaData.getBoolean(key, false);
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
            return metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException ex) {
            FLoggerUtil.Ex("qxyx_utils", ex);
        }
        return false;
    }

    public static String getMetaString(Context context, String key) {
        if (metaData != null) {
            // With the cache warm, a missing key returns null, while the first, uncached call
            // returns "" for the same key.
            return metaData.getString(key);
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            FLoggerUtil.Ex("qxyx_utils", ex);
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure, including a missing package, gives 1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            FLoggerUtil.Ex("qxyx_utils", ex);
        }
        return 1;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            FLoggerUtil.Ex("qxyx_utils", ex);
        }
        return "1.0";
    }


    //获取应用名称
    public static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = appInfo.loadLabel(pm).toString();
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            packageName = appInfo.packageName;
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaMsg(Context context, String key) {
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null" instead of throwing.
            String value = String.valueOf(ai.metaData.get(key));
            // Strips a leading "gowan", so "gowan123" becomes "123" and other values pass
            // unchanged.
            if (value.startsWith("gowan"))
                value = value.substring(5);
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getGameVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) return "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with "" turns a null versionName into "null".
            return "" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getConfigFromId(Context context) {

        // A classpath properties file takes precedence, and its gowan_package_id is returned even
        // when null; an IOException falls through to ConfigJsonCatchUtil.
        if ((context.getClass().getResource("/META-INF/gowanConfig.properties") != null)) {
            Properties prop = new Properties();
            try {
                prop.load(context.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
                String packageId = prop.getProperty("gowan_package_id");
                return packageId;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ConfigJsonCatchUtil.getQxFromId(context);

    }


    /**
     * Returns null for an empty file name, an unreadable asset or a missing key.
     */
    public static String getAssetsPropertiesData(Context context, String fileName, String key) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        Properties properties = new Properties();
        InputStream in = null;
        AssetManager asset = context.getAssets();
        try {
            in = asset.open(fileName);
            properties.load(in);
            String value = properties.getProperty(key);
            return value;
        } catch (IOException e) {
            return null;
        }
    }

}
