// Stand-in for the Sensors analytics SDK's start options (UNSAConfigOptions).
package com.universal.sensorsdata.analytics.android.sdk;

public class UNSAConfigOptions {
    private final String serverUrl;
    private boolean log;
    private boolean trackAppCrash;
    private boolean javaScriptBridge;

    public UNSAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public UNSAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public UNSAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    public UNSAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }
}
