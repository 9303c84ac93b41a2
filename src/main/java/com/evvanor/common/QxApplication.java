package com.evvanor.common;

import android.content.Context;

import com.evvanor.channel.AppApplication;

public class QxApplication extends AppApplication {
    @Override
    public void onCreate() {
        // The SDK hook runs before the superclass onCreate, so the SDK is set up before any
        // channel code in AppApplication runs.
        QxSDK.getInstance().applicationOnCreate(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The SDK receives the base context before the superclass attaches it, matching the order
        // used in onCreate.
        QxSDK.getInstance().applicationAttachBaseContext(this, base);
        super.attachBaseContext(base);
    }
}
