/*
 * Gathers device and app information. Static fields are read from Build when the class loads, and
 * static helpers mostly forward to DeviceUtils or LocationUtil. The instance is created with
 * double-checked locking and exposes public fields with default values that no method in this
 * class assigns. getInstance also keeps the application context in a static field. A separate pair
 * of methods reads and writes a notification on/off flag in a private SharedPreferences file, and
 * that flag defaults to on.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PhoneInfoManager {

    /**
     * Captured once at class load; these fields are public and non-final, so any code can
     * overwrite them.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String androidVersion = Build.VERSION.RELEASE;
    /**
     * 安卓的API版本
     */
    public int androidLevel = Build.VERSION.SDK_INT;

    /**
     * Placeholder of fifteen zeros that stays until a caller assigns another value.
     */
    public String IMEI = "000000000000000";//设备唯一标识
    public String mac = "";
    public String deviceInfo = "";
    public String utma = "";
    public String resolution = "";
    public String android_Id = "";

    private static volatile PhoneInfoManager instance;

    /**
     * Holds the application context, not the caller's Activity. After the first getInstance call
     * it is never replaced.
     */
    private static Context mContext;

    private PhoneInfoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PhoneInfoManager getInstance(Context context) {
        // Only the first context is used; on later calls the argument is ignored.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (PhoneInfoManager.class) {
                if (instance == null) {
                    instance = new PhoneInfoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取应用名称，失败时返回null
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String name = applicationInfo.loadLabel(packageManager).toString();
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取消息通知开关状态
     *
     * @return true 是开启
     */
    public static boolean getNoticeState(Context context) {
        // The file name and key must match setNoticeState. A missing key reads as true, so
        // notifications count as on until the flag is first set.
        SharedPreferences preferences = context.getSharedPreferences("qxyx_notice_state", Context.MODE_PRIVATE);
        return preferences.getBoolean("notice_state", true);
    }

    /**
     * 设置消息通知开关状态
     *
     * @param isOpen true 是开启
     */
    public static void setNoticeState(Context context, boolean isOpen) {
        SharedPreferences preferences = context.getSharedPreferences("qxyx_notice_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notice_state", isOpen);
        // commit writes synchronously on the calling thread, unlike apply. Its boolean success
        // result is ignored.
        editor.commit();
    }

    /**
     * 获取IMEI
     */
    public static String getImeiFitstCode(Context context) {
        // This and the helpers below add no logic; their results, including on failure, are
        // whatever DeviceUtils returns.
        return DeviceUtils.getImeiFitstCode(context);
    }

    /**
     * 获取oaid
     */
    public static String getOaidCode(Context context) {
        return DeviceUtils.getOaidCode(context);
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        return DeviceUtils.getMacAddress(context);
    }

    /**
     * 获取厂商销售型号
     */
    public static String getDeviceInfo() {
        return DeviceUtils.getDeviceInfo();
    }

    /**
     * 获取utma参数
     */
    public static String getGenerateUtma() {
        return DeviceUtils.generateUtma();
    }

    public static String getResolution(Context context) {
        return DeviceUtils.getResolution(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getDisplay(Context context) {
        return DeviceUtils.getDisplay(context);
    }

    public static String getPhoneType() {
        return DeviceUtils.getPhoneType();
    }

    public static String getOper(Context context) {
        return DeviceUtils.getOper(context);
    }

    public static String getLocation(Context context) {

        // This is the only helper that forwards to LocationUtil instead of DeviceUtils.
        return LocationUtil.getLocationStr(context);
    }

    public static String getNet(Context context) {
        return DeviceUtils.getNet(context);
    }

    public static int[] getHeigthAndWeigth(Context context) {
        return DeviceUtils.getHeigthAndWeigth(context);
    }


}
