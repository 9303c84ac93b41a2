/*
 * Every level method ends in print, which checks a static flag that starts false, so nothing
 * except exceptions is logged until init(true) runs.
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * 网络与流程日志，由 init 按配置打开或关闭，异常日志总是输出
 */
public class FLoggerUtil {
    public static final String TAG = "qxyx_common";
    private static boolean enable = false;

    public static void init(boolean isEnable) {
        enable = isEnable;
    }

    public static void d(Object msg) {
        // Non-string messages are converted with String.valueOf, so a null logs as the text null.
        d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void v(String msg) {
        print(Log.VERBOSE, TAG, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void Ex(Exception e) {
        Ex(TAG, e);
    }

    public static void Ex(String tag, Exception e) {
        // Logs the exception text and its stack trace at error level without checking the flag.
        Log.e(tag, String.valueOf(e), e);
    }

    private static void print(int priority, String tag, String msg) {
        if (enable) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
