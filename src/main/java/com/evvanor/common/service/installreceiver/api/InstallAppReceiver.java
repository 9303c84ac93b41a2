/*
 * Offers a static registration entry point whose body is empty, so calling it has no effect.
 */
package com.evvanor.common.service.installreceiver.api;

import android.content.Context;

public class InstallAppReceiver {
    public static void registerInstallAppBroadcastReceiver(Context context) {
    }
}
