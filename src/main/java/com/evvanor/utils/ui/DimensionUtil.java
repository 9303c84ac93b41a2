/*
 * Converts dp to pixels, rounding half up; 10 dp at density 2.75 gives 27.5 + 0.5, which is cast
 * to 28 px.
 */
package com.evvanor.utils.ui;

import android.content.Context;

public class DimensionUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
