/*
 * Reads key-value settings from a properties asset the first time an application context can be
 * had, and serves them by key with a fallback the caller gives. check fills the shared settings
 * once under the class lock. get calls check first, so no separate start-up call is needed, and it
 * returns the default until a load has happened.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel SDK's settings: the asset mumu_sdk_settings.properties, read once. A key that is
 * absent or empty leaves the code's own default in force.
 */
public class SdkEnvironment {
    public static final String SETTINGS_ASSET = "mumu_sdk_settings.properties";
    /** Base URL of the channel API (MumuApi paths are relative to it). */
    public static final String KEY_API_BASE_URL = "api_base_url";
    /** Base URL of the emulator host bridge that MumuUtils otherwise finds at 10.0.2.2. */
    public static final String KEY_HOST_BRIDGE_URL = "host_bridge_url";
    /** Host (with port) and scheme of the pay module's server. */
    public static final String KEY_PAY_HOST = "pay_host";
    public static final String KEY_PAY_SCHEME = "pay_scheme";

    /**
     * Null means not loaded yet. After a load it is never reset, and it stays an empty set when
     * the asset is missing.
     */
    private static Properties settings;

    /** Loads the settings once an application context is known. */
    public static synchronized void check() {
        if (settings != null) {
            return;
        }
        Context context;
        try {
            context = MuMuApiImpl.getApplication();
        } catch (IllegalAccessError e) {
            // settings stays null here, so the next check or get tries again.
            return;
        }
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            loaded.load(in);
        } catch (IOException e) {
            Logger.logDebug("no " + SETTINGS_ASSET + ", built-in defaults apply");
        }
        settings = loaded;
    }

    public static String get(String key, String defaultValue) {
        check();
        String value;
        synchronized (SdkEnvironment.class) {
            value = settings == null ? null : settings.getProperty(key);
        }
        // A value of only spaces passes the empty test and comes back as an empty string after
        // trim.
        return TextUtils.isEmpty(value) ? defaultValue : value.trim();
    }
}
