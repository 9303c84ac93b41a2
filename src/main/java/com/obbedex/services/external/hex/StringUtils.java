/*
 * Returns true when the array is null or any element is null or empty; no arguments at all returns
 * false.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isAnyEmpty(String... strings) {
        if (strings == null) {
            return true;
        }
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

}
