// Stand-in for the Sensors analytics SDK (UniversalSensorsDataAPI): events are logged, not sent.
package com.universal.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UniversalSensorsDataAPI {
    private static final String TAG = "SensorsStandIn";
    private static final UniversalSensorsDataAPI INSTANCE = new UniversalSensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();
    private UniversalSensorsDataDynamicSuperProperties dynamicSuperProperties;
    private String loginId;

    public static void startWithConfigOptions(Context context, UNSAConfigOptions options) {
    }

    public static UniversalSensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static UniversalSensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public void trackFragmentAppViewScreen() {
    }

    public void showUpWebView(WebView webView, boolean enableVerify) {
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        java.util.Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.opt(key));
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void registerDynamicSuperProperties(UniversalSensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    public synchronized void login(String id) {
        loginId = id;
    }

    public void track(String event) {
        track(event, null);
    }

    /**
     * Super properties, static or dynamic, are kept but never added here, while the Sensors SDK
     * merges them into every tracked event.
     */
    public synchronized void track(String event, JSONObject properties) {
        Log.d(TAG, event + " " + (properties == null ? "{}" : properties) + " user=" + loginId);
    }

    public synchronized void trackTimerStart(String event) {
        timers.put(event, System.currentTimeMillis());
    }

    public void trackTimerEnd(String event) {
        trackTimerEnd(event, null);
    }

    /**
     * Only logs elapsed milliseconds (0 without a start); the Sensors SDK adds the duration to the
     * event's properties.
     */
    public synchronized void trackTimerEnd(String event, JSONObject properties) {
        Long start = timers.remove(event);
        Log.d(TAG, event + " duration=" + (start == null ? 0 : System.currentTimeMillis() - start) + " " + (properties == null ? "{}" : properties));
    }
}
