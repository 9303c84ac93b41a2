/*
 * Application subclass that hands the process start-up hooks to the QxSDK singleton, calling it
 * before the framework's own attachBaseContext and onCreate.
 */
package com.evvanor.channel;

import android.app.Application;
import android.content.Context;

import com.evvanor.common.QxSDK;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        QxSDK.getInstance().applicationOnCreate(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        QxSDK.getInstance().applicationAttachBaseContext(this, base);
        super.attachBaseContext(base);
    }
}
