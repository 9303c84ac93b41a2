// Stand-in for the Baidu attribution SDK (com.baidu.mobads.action): actions are not sent anywhere.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

public class BaiduAction {
    private static int privacyStatus;

    public static void setPrintLog(boolean print) {
    }

    public static void enableClip(boolean enable) {
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void logAction(String actionType) {
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }
}
