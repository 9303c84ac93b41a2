/*
 * Sends debug messages to Logcat; DEBUG starts true and, being public and mutable, any caller can
 * switch it off.
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * SDK的调试日志，DEBUG 为 false 时不输出
 */
public class LoggerUtil {
    public static final String TAG = "qxyx_sdk";
    public static boolean DEBUG = true;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
