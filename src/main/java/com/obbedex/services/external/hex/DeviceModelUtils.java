/*
 * Gives other code the device model name reported by android.os.Build.
 */
package com.obbedex.services.external.hex;

import android.os.Build;

public class DeviceModelUtils {

    public static String getModel() {
        return Build.MODEL;
    }
}
