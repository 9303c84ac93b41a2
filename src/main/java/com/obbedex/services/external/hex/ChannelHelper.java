/*
 * Reads the sub-channel name from the app's private shared preferences, and returns an empty
 * string when nothing was stored or no context is given.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The sub-channel the host wrapper registered through MuMuApi.setYofunChannel.
 */
public class ChannelHelper {

    /** Returns "" when no channel was registered. */
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE).getString("yofun_mumu_channel", "");
    }
}
