package com.ixvotec.connector;

import android.content.Context;

import com.ixvotec.connector.webview.WebGameReceive;
import com.evvanor.common.QxApplication;
import com.evvanor.common.service.distribute.impl.WebGameFactory;

public class GameApplication extends QxApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the WebGameReceive singleton with WebGameFactory once, when the application
        // starts.
        WebGameFactory.registerPayType(WebGameReceive.getInstance());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
