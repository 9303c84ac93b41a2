/*
 * Unwraps a Context to the Activity behind it, following ContextWrapper base contexts through a
 * bounded number of levels and returning null otherwise.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    public static Activity getActivity(Context context) {
        return getActivity(context, 5);
    }

    public static Activity getActivity(Context context, int depth) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Depth counts unwraps still allowed, so with the default 5 an Activity under five
            // wrappers is found, while a sixth wrapper yields null.
            if (depth <= 0) {
                return null;
            }
            return getActivity(((ContextWrapper) context).getBaseContext(), depth - 1);
        } else {
            return null;
        }
    }
}
