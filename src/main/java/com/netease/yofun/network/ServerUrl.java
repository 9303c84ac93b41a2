/*
 * Builds the hub endpoints by appending fixed paths to one host string. getHost resolves the host
 * lazily and caches it in sHost under the class lock, so the asset is read at most once after the
 * application is available.
 */
package com.netease.yofun.network;

import android.content.Context;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.io.InputStream;
import java.util.Properties;

/**
 * The hub server's URLs. The host is https://hub.example/ unless the asset
 * netease_yofun_hub.properties names another one (ending in /) under hub_host.
 */
public final class ServerUrl {

    private static final String DEFAULT_HOST = "https://hub.example/";
    private static final String SETTINGS_ASSET = "netease_yofun_hub.properties";

    private static String sHost;

    private ServerUrl() {
    }

    public static String getConfigUrl() {
        return getHost() + "api/v1/config";
    }

    public static String getRegUserUrl() {
        return getHost() + "api/v1/reg_user";
    }

    public static String getCreateOrderUrl() {
        return getHost() + "api/v1/create_order";
    }

    /**
     * Read once from the asset after applicationAttach; before that the default is used.
     */
    private static synchronized String getHost() {
        // Once a host is cached, every later call returns it without touching the asset again.
        if (sHost != null) {
            return sHost;
        }
        Context context;
        try {
            // If getting the application throws IllegalArgumentException, the default is returned
            // without being cached, so a later call tries the asset again.
            context = Api.getInstance().getApplication();
        } catch (IllegalArgumentException e) {
            return DEFAULT_HOST;
        }
        String host = null;
        try {
            InputStream in = context.getAssets().open(SETTINGS_ASSET);
            try {
                Properties properties = new Properties();
                properties.load(in);
                host = properties.getProperty("hub_host");
            } finally {
                // Closed in finally, so the stream is released even when load throws.
                in.close();
            }
        } catch (Exception e) {
            // A missing asset or an unreadable file is only logged and falls back to the default.
            Lgs.d(e);
        }
        // An absent or empty hub_host gives the default, which is then cached too. A value that is
        // present is used as is, so it must end in / for a path such as api/v1/config to join it
        // correctly.
        sHost = TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
        return sHost;
    }
}
