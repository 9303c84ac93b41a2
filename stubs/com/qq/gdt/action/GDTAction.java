// Stand-in for the Tencent GDT attribution SDK (com.qq.gdt.action): actions are not sent anywhere.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

public class GDTAction {
    private static PrivateController privateController;
    private static String userUniqueId;

    public static void setPrivateController(PrivateController controller) {
        privateController = controller;
    }

    public static void init(Context context, String userActionSetId, String appSecretKey, ChannelType channelType, String channelId) {
    }

    public static void logAction(String actionType) {
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }
}
