/*
 * Holds the login result and identity of the current user as one lazily created shared object,
 * plus login result code constants. Callers fill the public fields, `clean` swaps in a blank
 * instance, and `toString` writes a chosen subset of the fields as JSON text.
 */
package com.evvanor.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QxUser {
    /**
     * Backing store for getInstance; created on the first call and replaced by clean.
     */
    private static QxUser loginCallbackInfo = null;

    public static final int login_success = 0;

    public static final int login_board_btn = 1;

    // 用户中心返回
    public static final int login_platform_back = -3;

    public static final int login_platform_fail = -1;

    public static final int login_sdk_fail = -2;

    public int userCenter = 0;

    public int share = 0;

    public int statusCode;

    // 平台用户id
    public String userId = "";

    // 平台用户id
    public String platformUserId = "";

    public String userUuid ="";

    public String userName = "";

    public String guid = "";

    public String ext;// ext 用于tip

    // 用户登录的渠道
    public String sdkChannel = "";

    public int platformChanleId;

    // 平台用户日登时间戳
    public String timestamp;

    // 盘古注册
    public String isRegister;

    // 是否切换用户
    public boolean isChangeUser = false;

    // 渠道token(用于部分渠道登录校验)
    public String channelToken = "";

    public String game_id;

    public String from_id;

    public String new_sign;

    public String cp_ext;

    public String bdcps_AppId;

    public String bdcps_AppName;

    public String bdcps_TagId;

    /**
     * Reachable only through its getter and setter, and not written by toString.
     */
    private JSONObject sessionData;

    public boolean isReward = false;

    public boolean hasCheck;

    /**
     * Returns the same object on every call until clean replaces it.
     */
    public static QxUser getInstance() {
        if (loginCallbackInfo == null)
            loginCallbackInfo = new QxUser();
        return loginCallbackInfo;
    }

    /**
     * Assigns a new blank object to the shared slot instead of resetting this one, so references
     * obtained earlier still see the old values; fetch again through getInstance after cleaning.
     */
    public void clean() {
        loginCallbackInfo = new QxUser();
    }

    /**
     * Private, so instances come only from getInstance and clean.
     */
    private QxUser() {

    }

    @Override
    public String toString() {
        // Writes a subset of fields, and some keys differ from the field names (is_register,
        // sdk_channel). userUuid, platformUserId, channelToken and sessionData are not written,
        // and org.json drops a key whose value is null, so an unset timestamp or isRegister is
        // absent from the text.
        JSONObject jso = new JSONObject();

        try {
            jso.put("statusCode", statusCode);
            jso.put("userName", userName);
            jso.put("is_register", isRegister);
            jso.put("userId", userId);
            jso.put("platformChanleId", platformChanleId);
            jso.put("timestamp", timestamp);
            jso.put("isChangeUser", isChangeUser);
            jso.put("hasCheck", hasCheck);
            jso.put("userCenter",userCenter);
            jso.put("guid", guid);
            jso.put("new_sign", new_sign);
            jso.put("cp_ext", cp_ext);
            jso.put("isReward", isReward);
            jso.put("share", share);
            jso.put("sdk_channel", sdkChannel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    public JSONObject getSessionData() {
        return sessionData;
    }

    public void setSessionData(JSONObject sessionData) {
        this.sessionData = sessionData;
    }

}
