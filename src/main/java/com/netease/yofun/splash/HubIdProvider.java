/*
 * Reads two values from the same preferences file that SdkInitializer writes. deviceId creates a
 * random UUID the first time it finds none, saves it, and returns that same text on every later
 * call. appId returns the stored channel app id, or an empty string if no config has been stored
 * yet.
 */
package com.netease.yofun.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.yofun.external.Api;

import java.util.UUID;

/**
 * The hub's device id (made once and kept) and app id (the channel app id from the hub config),
 * both in the preferences netease_yofun_s_config.
 */
public final class HubIdProvider {

    private HubIdProvider() {
    }

    private static SharedPreferences preferences() {
        return Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
    }

    /**
     * The lock on the class keeps two first calls in one process from each creating a different
     * UUID.
     */
    public static synchronized String deviceId() {
        SharedPreferences preferences = preferences();
        String deviceId = preferences.getString("netease_yofun_s_device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // The editor's apply updates the in-memory copy at once, so the next call sees the new
            // id before the disk write ends.
            preferences.edit().putString("netease_yofun_s_device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static String appId() {
        return preferences().getString("netease_yofun_s_app_id", "");
    }
}
