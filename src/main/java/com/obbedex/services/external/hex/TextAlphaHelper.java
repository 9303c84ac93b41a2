/*
 * Each public method passes its TextView and a fixed alpha to applyAlpha: 0.1 for fadeSlightly,
 * 0.2 for fadeMore, 0 for fadeOut, 0.5 for dimFx and 1 for highlightFx.
 */
package com.obbedex.services.external.hex;

import android.widget.TextView;

public class TextAlphaHelper {
    public static void fadeSlightly(TextView textView) {
        applyAlpha(textView, 0.1f);
    }

    // 不做任何处理。
    private static void applyAlpha(TextView textView, float alpha) {
    }

    public static void fadeMore(TextView textView) {
        applyAlpha(textView, 0.2f);
    }

    public static void fadeOut(TextView textView) {
        applyAlpha(textView, 0f);
    }

    public static void dimFx(TextView textView) {
        applyAlpha(textView, 0.5f);
    }

    public static void highlightFx(TextView textView) {
        applyAlpha(textView, 1f);
    }
}
