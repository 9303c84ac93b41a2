/*
 * Treats every orientation except landscape, including undefined, as portrait, so only landscape
 * returns false.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenOrientationUtil {

    /**
     * 是否竖屏
     */
    public static boolean isVertialScreen(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
