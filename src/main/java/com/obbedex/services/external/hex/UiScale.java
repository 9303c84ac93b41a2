/*
 * Keeps one process-wide scale factor for pixel sizes, derived by comparing the screen with a 1600
 * by 900 design, and applies it to dimensions and text sizes. initScale computes it only until the
 * first update; updateScale recomputes it on every call.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class UiScale {

    private static float scale = 1.0f;

    private static String playerUuid;

    private static boolean scaleInitialized = false;

    public static float scalePx(int px) {
        return px * scale;
    }

    public static void updateScale(int width, int height) {
        if (width <= 0 || height <= 0) {
            scale = 1.0f;
        } else if (width > height) {
            // Landscape example: 1920 by 1080 gives min(1.2, 1.2) = 1.2; 1280 by 800 gives
            // min(0.8, 0.889) = 0.8.
            scale = Math.min(width / 1600.0f, height / 900.0f);
            if (scale <= 0) {
                scale = 1.0f;
            }
            // The system property is read once by reflection. An empty value enlarges the
            // landscape scale by 1.4, while a failed read leaves playerUuid null, so the read is
            // tried again on the next call.
            if (playerUuid == null) {
                try {
                    Class c = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
                    Object value = c.getMethod("get", new Class[] { String.class }).invoke(c, new Object[] { "nemud.player_uuid" });
                    playerUuid = value instanceof String ? (String)value : "";
                } catch (Throwable e) {
                    Logger.logError(e);
                    playerUuid = null;
                }
            }
            if (playerUuid != null && playerUuid.isEmpty()) {
                scale = scale * 1.4f;
            }
        } else {
            // Portrait compares against 900 by 1600 and multiplies by 1.2: 1080 by 1920 gives 1.2
            // times 1.2 = 1.44.
            scale = Math.min(width / 900.0f, height / 1600.0f) * 1.2f;
            if (scale <= 0) {
                scale = 1.0f;
            }
        }
        if (!scaleInitialized) {
            scaleInitialized = true;
        }
    }

    public static void updateScale(Context context) {
        if (context == null) {
            return;
        }
        try {
            updateScale(ViewUtils.getScreenWidth(context), ViewUtils.getScreenHeight(context));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void setScaledTextSize(TextView textView, int dp) {
        if (textView != null) {
            // The dp argument is scaled and applied as raw pixels, with no display density
            // involved.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePx(dp));
        }
    }

    public static int scaleDimen(int value) {
        // Rounds half up for non-negative values: 10 at scale 1.44 gives 14.4 + 0.5 = 14.9, cast
        // to 14.
        return (int)(scalePx(value) + 0.5f);
    }

    public static void initScale(Context context) {
        if (context == null) {
            return;
        }
        if (!scaleInitialized) {
            updateScale(context);
        }
    }
}
