/*
 * Looks up layout and view ids by name in the app's own package, using a context kept from init; a
 * lookup before init throws.
 */
package com.evvanor.utils.ui;

import android.content.Context;

/**
 * 按名字查找布局与控件id，需先调用 init
 */
public class FindResHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static int RLayout(String name) {
        return ResUtils.getResId(sContext, "layout", name);
    }

    public static int RId(String name) {
        return ResUtils.getResId(sContext, "id", name);
    }
}
