/*
 * Lgs is a static logger that writes everything under one tag. The d variants print only after
 * setDebug(true), the e variants always print, and the v variants discard their input. format
 * flattens mixed arguments into a single line for the Object... variants.
 */
package com.netease.yofun.external;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志输出器
 */
public class Lgs {
    private static final String TAG = "YOFUN";
    /**
     * Process-wide flag shared by every caller. It starts false, so debug output is off until
     * setDebug is called.
     */
    private static boolean sIsDebug = false;

    public static void d(Exception error) {
        // A null exception is ignored rather than logged.
        if (!sIsDebug || error == null) {
            return;
        }
        Log.d(TAG, error.getMessage(), error);
    }

    public static void d(Object... info) {
        if (!sIsDebug) {
            return;
        }
        Log.d(TAG, format(info));
    }

    public static void e(Exception error) {
        if (error == null) {
            return;
        }
        Log.e(TAG, error.getMessage(), error);
    }

    public static void e(Object... info) {
        Log.e(TAG, format(info));
    }

    /**
     * Each argument is appended and followed by " >> ". For example, format("pay", {a=1,b=2},
     * [x,y]) yields "pay >> a=1&b=2 >> x|y >> ", with map order following the map's own iteration.
     */
    private static String format(Object... infos) {
        StringBuilder builder = new StringBuilder();
        for (Object obj : infos) {
            if (obj instanceof String) {
                builder.append(obj);
            } else if (obj instanceof Map) {
                Map map = (Map) obj;
                for (Object key : map.keySet()) {
                    builder.append(key).append("=").append(map.get(key)).append("&");
                }
                if (!map.isEmpty()) {
                    // This removes the trailing "&" from the last entry. The emptiness guard
                    // matters because an empty map appends nothing, and deleting then would remove
                    // a character from the previous " >> ".
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (obj instanceof List) {
                List list = (List) obj;
                for (Object key : list) {
                    builder.append(key).append("|");
                }
                if (!list.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (obj instanceof Set) {
                Set list = (Set) obj;
                for (Object key : list) {
                    builder.append(key).append("|");
                }
                if (!list.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else {
                // Anything else, including null, uses StringBuilder.append(Object), which writes
                // "null" for null.
                builder.append(obj);
            }
            builder.append(" >> ");
        }
        return builder.toString();
    }

    /**
     * 开启调试模式
     *
     * @param debug true为调试模式
     */
    public static void setDebug(boolean debug) {
        sIsDebug = debug;
    }

    // verbose日志不输出
    public static void v(Exception error) {
    }

    // verbose日志不输出
    public static void v(Object... info) {
    }
}
