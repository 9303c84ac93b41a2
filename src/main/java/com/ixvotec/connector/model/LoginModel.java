/*
 * Holds the fields of a login result and converts a raw login JSON string into the output JSON
 * shape. loginData reads each input key with optString, so a missing key yields an empty string
 * rather than an error. It renames new_sign to sign and nests the forum value in an ext object. It
 * also fills a LoginModel instance from the same values, and malformed input makes it return null.
 */
package com.ixvotec.connector.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    private String cp_ext;
    private Map<String, String> ext;//视平台定制
    private String guid;
    private boolean hasCheck;
    private boolean isChangeUser;
    private boolean isReward;
    private String platformChanleId;
    private String sign;
    private int statusCode;
    private String timestamp;
    private String userId;
    /**
     * userName starts as an empty string, unlike the other string fields, which start null.
     */
    private String userName = "";

    public String getCp_ext() {
        return cp_ext;
    }

    public void setCp_ext(String cp_ext) {
        this.cp_ext = cp_ext;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public boolean isChangeUser() {
        return isChangeUser;
    }

    public void setChangeUser(boolean changeUser) {
        isChangeUser = changeUser;
    }

    public boolean isReward() {
        return isReward;
    }

    public void setReward(boolean reward) {
        isReward = reward;
    }

    public String getPlatformChanleId() {
        return platformChanleId;
    }

    public void setPlatformChanleId(String platformChanleId) {
        this.platformChanleId = platformChanleId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Example: {"userId":"42","new_sign":"s1"} becomes an object with "userId":"42",
     * "userName":"", "ext":{"forum":"0"}, "sign":"s1" and "timestamp":"", with every absent key
     * written as an empty string.
     */
    public static String loginData(String loginData) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(loginData);
            String userId = jsonObject.optString("userId");
            String token = jsonObject.optString("new_sign");
            String timeStamp = jsonObject.optString("timestamp");
            String guid = jsonObject.optString("guid");
            String platformChanleId = jsonObject.optString("platformChanleId");
            // forum is the only key with a default: when it is absent it becomes "0" in ext.
            String forum = jsonObject.optString("forum","0");
            String cp_ext = jsonObject.optString("cp_ext");
            String userName = jsonObject.optString("userName");

            String ext = jsonObject.optString("ext");

            LoginModel loginModel = new LoginModel();
            loginModel.setUserId(userId);
            loginModel.setSign(token);
            loginModel.setTimestamp(timeStamp);
            loginModel.setGuid(guid);
            loginModel.setPlatformChanleId(platformChanleId);
            loginModel.setCp_ext(cp_ext);

            loginModel.setCp_ext(ext);
            Map<String, String> extMap = new HashMap<>();
            extMap.put("forum",forum);
            loginModel.setExt(extMap);

            // The returned string is built afresh from the parsed input rather than from
            // loginModel.
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            object.put("userName", userName);
            object.put("platformChanleId", platformChanleId);
            // statusCode, isReward, isChangeUser and hasCheck are copied as strings: a number 200
            // or a boolean true in the input becomes "200" or "true" in the output, not a typed
            // value.
            object.put("statusCode", jsonObject.optString("statusCode"));
            object.put("isReward", jsonObject.optString("isReward"));
            object.put("isChangeUser", jsonObject.optString("isChangeUser"));
            object.put("hasCheck", jsonObject.optString("hasCheck"));
            object.put("guid", jsonObject.optString("guid"));

            // ext is a nested JSON object holding only forum, for example {"forum":"0"}.
            JSONObject extJson = new JSONObject();
            extJson.put("forum",forum);
            object.put("ext", extJson);
            object.put("cp_ext", jsonObject.optString("cp_ext"));

            // The input's new_sign key is written out under the name sign.
            object.put("sign", jsonObject.optString("new_sign"));
            object.put("timestamp", jsonObject.optString("timestamp"));
            result = object.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
