/*
 * Resolves a resource name of the given type against the context's package with getIdentifier.
 */
package com.evvanor.utils.ui;

import android.content.Context;

/**
 * 按名字查找资源id，找不到时为0
 */
public class ResUtils {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
