/*
 * Keeps the preferred screen orientation in a private SharedPreferences file and applies it to
 * activities. getOrientation reads the stored value. toggleOrientation flips it between sensor
 * portrait and sensor landscape and saves the result. applyOrientation turns the stored value into
 * the activity's requested orientation, so a toggle takes effect only when applyOrientation is
 * called afterwards.
 */
package com.evvanor.channel.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * 屏幕朝向工具类
 */
public final class OrientationUtil {
    private static final String ORIENTATION_KEY = "orientation";
    private static final String SETTING_FILE_NAME = "settings";

    public static int getOrientation(Context context){
        SharedPreferences sp = context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
        // When nothing has been saved yet, the default is sensor landscape, so a fresh install
        // starts in landscape.
        return sp.getInt(ORIENTATION_KEY,ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 设置屏幕朝向
     *
     * @param activity
     */
    public static void applyOrientation(Activity activity) {
        // Any stored value other than sensor portrait, including one written by other code, is
        // applied as sensor landscape.
        if (getOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * 转动屏幕朝向
     *
     * @param context
     */
    public static void toggleOrientation(Context context) {
        // 设置屏幕朝向
        int orientation;
        // The flip is based on the same rule as applyOrientation, so a stored value that is
        // neither choice becomes sensor portrait after one toggle.
        if (getOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        // 保存屏幕朝向
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE).edit();
        editor.putInt(ORIENTATION_KEY, orientation);
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // getOrientation call right after this already sees the new value.
        editor.apply();
    }

}
