/*
 * Wraps one private SharedPreferences file; each call uses the given context, or the application
 * context stored by setContext when the argument is null.
 */
package com.evvanor.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地键值存储（SharedPreferences），取不到值时字符串为""，布尔为false
 */
public class SpUtils {
    private static final String SP_NAME = "qxyx_sdk_sp";
    private static Context sContext;

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences sp(Context context) {
        Context ctx = context != null ? context : sContext;
        // With a null argument and no earlier setContext call, ctx is null and this throws, so
        // setContext must run first for such callers.
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply updates memory at once and disk in the background, so a get right after sees the
        // new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
