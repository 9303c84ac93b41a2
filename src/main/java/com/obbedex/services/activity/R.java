package com.obbedex.services.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obbedex.services.external.hex.MuMuApiImpl;

/**
 * Optional start-up hook of the SDK (absent from some builds, so every caller catches
 * NoClassDefFoundError): prepare and init hand the application to MuMuApiImpl before the SDK
 * uses it; release has nothing to drop.
 */
public final class R {

    private R() {
    }

    public static void prepare(Activity activity) {
        if (activity != null) {
            MuMuApiImpl.setApplication(activity.getApplication());
        }
    }

    public static void init(Context context) {
        if (context != null && context.getApplicationContext() instanceof Application) {
            MuMuApiImpl.setApplication((Application) context.getApplicationContext());
        }
    }

    public static void release() {
    }
}
