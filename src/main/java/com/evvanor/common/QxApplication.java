/*
 * Application subclass that adds no behavior of its own; both overrides only call AppApplication's
 * versions, so any startup handling lies in that parent class.
 */
package com.evvanor.common;

import android.content.Context;

import com.evvanor.channel.AppApplication;

public class QxApplication extends AppApplication {
    @Override
    public void onCreate() {
        // AppApplication hands the hook to QxSDK.
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
