/*
 * Collects device and host details: the app version, OS data, a hashed login device id, and the
 * nemud.* properties read from android.os.SystemProperties. That class is loaded by reflection
 * through the system class loader, and its static get(String) method is invoked by reflection.
 * loadSystemProperties, findGetMethod and getSystemProperty run as a chain, and each returns null
 * or an empty string when the step before it failed. The device id is computed once and then kept
 * in a static field.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 系统环境相关信息
 */
public class DeviceInfo {

    /**
     * Set by the first getDeviceId call and returned unchanged after that, so any context passed
     * to later calls is ignored.
     */
    private static String cachedDeviceId;

    /**
     * Gives versionName followed by versionCode in parentheses, for example "1.2.0(120)"; it
     * returns an empty string when the package manager is null or the package lookup fails.
     */
    public static String getAppVersion() {
        final Context context = MuMuApiImpl.getApplication();
        try {
            PackageManager mgr = context.getPackageManager();
            if (mgr != null) {
                PackageInfo info = mgr.getPackageInfo(context.getPackageName(), 0);
                return info.versionName + "(" + info.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "";
    }

    private static String getAndroidId(Context context) {
        // Reads the key android_id through Settings.System; the value may be null, and getDeviceId
        // handles that case.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    public static String getPlayerVersionProp(final Class<?> systemPropertiesClass, final Method getMethod) {
        return getSystemProperty(systemPropertiesClass, getMethod, "nemud.player_version");
    }

    /**
     * Because get is static, reflection ignores the receiver argument. A failed call is logged,
     * and a failed call, a non-String value or an empty value all produce an empty string, never
     * null.
     */
    public static String getSystemProperty(final Class<?> systemPropertiesClass, final Method getMethod, final String property) {
        if (systemPropertiesClass != null && getMethod != null) {
            try {
                Object value = getMethod.invoke(systemPropertiesClass, property);
                if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                    return (String) value;
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
        return "";
    }

    /** A system property through the reflective helpers above, or def when it is empty. */
    public static String getSystemProperty(final String property, final String def) {
        final Class<?> systemPropertiesClass = loadSystemProperties();
        final String value = getSystemProperty(systemPropertiesClass, findGetMethod(systemPropertiesClass), property);
        // def is also returned when the class or the method could not be found, because the lookup
        // then yields an empty string.
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * A null class or a failed lookup gives null, which getSystemProperty treats as unavailable.
     */
    public static Method findGetMethod(final Class<?> systemPropertiesClass) {
        if (systemPropertiesClass == null) {
            return null;
        }
        try {
            return systemPropertiesClass.getMethod("get", String.class);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 系统版本是否较新
     */
    public static boolean isSystemVersionNewer(String needVersion, boolean defValue) {
        if (needVersion == null || needVersion.isEmpty()) {
            return defValue;
        }

        // A missing player version property returns defValue without any comparison.
        String systemVersion = getPlayerVersion();
        if (systemVersion.isEmpty()) {
            return defValue;
        }

        // Splits both versions into dot-separated parts and compares them as numbers from left to
        // right; the first part that differs decides the result.
        try {
            String[] version = systemVersion.split("\\.");
            String[] needVer = needVersion.split("\\.");
            int versionLen = version.length;
            int needVerLen = needVer.length;
            int maxLen = Math.min(versionLen, needVerLen);
            int ver, requiredVer;
            for (int i = 0; i < maxLen; i++) {
                // A part that is not a number, such as "0-beta" from "3.0-beta", throws
                // NumberFormatException; the catch below logs it and the method returns defValue.
                ver = Integer.parseInt(version[i]);
                requiredVer = Integer.parseInt(needVer[i]);
                if (ver > requiredVer) {
                    return true;
                } else if (ver < requiredVer) {
                    return false;
                }
            }
            // All shared parts were equal, so the version with more parts is newer: 2.1.3 against
            // 2.1 gives true, 2.1 against 2.1.3 gives false, and equal versions fall through to
            // defValue.
            if (versionLen > needVerLen) {
                return true;
            } else if (versionLen < needVerLen) {
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return defValue;
    }


    /**
     * Returns null for a serial that is null, shorter than 10 characters or made only of zeros, so
     * that getDeviceId moves on to its last fallback.
     */
    private static String getBuildSerial() {
        String serial = Build.SERIAL;
        if (serial == null) {
            return null;
        }

        if (serial.length() < 10) {
            return null;
        }

        // Removing every '0' leaves an empty string only when the serial is all zeros.
        if (serial.replace("0", "").equals("")) {
            return null;
        }

        return serial;
    }

    /** 获取用户登陆时使用的设备id */
    public static String getDeviceId(Context context) {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        String deviceId = getAndroidId(context);
        // The Android ID is used only when it is non-null, non-empty, at least 15 characters long
        // and not the one hard-coded value excluded here; otherwise the build serial is tried.
        if (deviceId != null && !deviceId.equals("") && !deviceId.equals("9774d56d682e549c") && deviceId.length() >= 15) {
            // Each source gets a different prefix, so ids from different sources cannot produce
            // the same input before hashing.
            deviceId = "ANDROID_ID_4_LOGIN:" + deviceId;
        } else {
            deviceId = getBuildSerial();
            if (deviceId != null) {
                deviceId = "BUILD_SERIAL_4_LOGIN:" + deviceId;
            }
        }
        // When neither source is usable, a fixed string is hashed, so every such device gets the
        // same id.
        if (deviceId == null) {
            deviceId = "NULL_ID_4_LOGIN: (null)";
        }
        // getBytes uses the platform default charset; the bytes pass through CommonUtils.md5 and
        // toHexString, and the result is cached.
        final byte[] md5Value = CommonUtils.md5(deviceId.getBytes());
        cachedDeviceId = CommonUtils.toHexString(md5Value);
        return cachedDeviceId;
    }

    public static String getPlayerUuidProp(final Class<?> systemPropertiesClass, final Method getMethod) {
        return getSystemProperty(systemPropertiesClass, getMethod, "nemud.player_uuid");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the bare versionCode, or 0 when the package manager is null or the package is not
     * found.
     */
    public static int getVersionCode() {
        final Context context = MuMuApiImpl.getApplication();
        PackageManager mgr = context.getPackageManager();
        if (mgr != null) {
            try {
                PackageInfo info = mgr.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return 0;
    }

    /**
     * Any failure to load the class is logged and gives null, which findGetMethod passes through
     * as null.
     */
    public static Class<?> loadSystemProperties() {
        try {
            return ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
        return null;
    }

    public static String getPlayerVersion() {
        final Class<?> systemPropertiesClass = loadSystemProperties();
        return getPlayerVersionProp(systemPropertiesClass, findGetMethod(systemPropertiesClass));
    }

    /**
     * Builds an insertion-ordered map of the non-empty nemud.* properties under the short keys
     * uuid, channel, engine, language, architecture, package and version. Any throwable during
     * reflection makes the method return null without logging. A missing value only leaves its key
     * out, so an empty map means the lookup worked but no property was set.
     */
    public static LinkedHashMap<String, Object> getPlayerInfoMap() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        try {
            final Class<?> systemPropertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            final Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            final Object uuidValue = getMethod.invoke(systemPropertiesClass, "nemud.player_uuid");
            final Object channelValue = getMethod.invoke(systemPropertiesClass, "nemud.player_channel");
            final Object channelRankValue = getMethod.invoke(systemPropertiesClass, "nemud.player_engine");

            if (uuidValue instanceof String && !TextUtils.isEmpty((String) uuidValue)) {
                map.put("uuid", uuidValue);
            }
            if (channelValue instanceof String && !TextUtils.isEmpty((String) channelValue)) {
                map.put("channel", channelValue);
            }
            if (channelRankValue instanceof String && !TextUtils.isEmpty((String) channelRankValue)) {
                map.put("engine", channelRankValue);
            }

            Object languageValue = getMethod.invoke(systemPropertiesClass, "nemud.player_language");
            Object architectureValue = getMethod.invoke(systemPropertiesClass, "nemud.player_architecture");
            Object packageValue = getMethod.invoke(systemPropertiesClass, "nemud.player_package");
            Object versionValue = getMethod.invoke(systemPropertiesClass, "nemud.player_version");

            if (languageValue instanceof String && !TextUtils.isEmpty((String) languageValue)) {
                map.put("language", languageValue);
            }
            if (architectureValue instanceof String && !TextUtils.isEmpty((String) architectureValue)) {
                map.put("architecture", architectureValue);
            }
            if (packageValue instanceof String && !TextUtils.isEmpty((String) packageValue)) {
                map.put("package", packageValue);
            }
            if (versionValue instanceof String && !TextUtils.isEmpty((String) versionValue)) {
                map.put("version", versionValue);
            }

            return map;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static String getPlayerUuid() {
        final Class<?> systemPropertiesClass = loadSystemProperties();
        return getPlayerUuidProp(systemPropertiesClass, findGetMethod(systemPropertiesClass));
    }

    /**
     * Uses the same lookup as getPlayerInfoMap but reads only uuid, channel and engine, stored
     * under header-style keys; any reflection failure returns null.
     */
    public static LinkedHashMap<String, String> getPlayerHeaders() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            final Class<?> systemPropertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            final Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            final Object uuidValue = getMethod.invoke(systemPropertiesClass, "nemud.player_uuid");
            final Object channelValue = getMethod.invoke(systemPropertiesClass, "nemud.player_channel");
            final Object channelRankValue = getMethod.invoke(systemPropertiesClass, "nemud.player_engine");

            if (uuidValue instanceof String && !TextUtils.isEmpty((String) uuidValue)) {
                map.put("Player-UUID", (String)uuidValue);
            }
            if (channelValue instanceof String && !TextUtils.isEmpty((String) channelValue)) {
                map.put("Player-Channel", (String)channelValue);
            }
            if (channelRankValue instanceof String && !TextUtils.isEmpty((String) channelRankValue)) {
                map.put("Player-Engine", (String)channelRankValue);
            }

            return map;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static String getPlatform() {
        // A constant string; nothing is read from the device.
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
