package com.evvanor.inner.tracklog;

import android.content.Context;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.config.Constants;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.ConfigINIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为打点：init 打开后把事件以JSON POST 到打点接口（Constants.BASIC_URL_TRACK_lOG_REPORT，
 * 可由 qxsdkconf.ini 的 SDK_URL_TRACK_LOG 指定），未打开时不发送
 */
public class ApiLogReport {
    private static ApiLogReport instance;

    private boolean enable;
    private String platformName;
    private String platformVersion;
    private String channelName;
    private String platform;
    private String gameId;
    private String channel;
    private String utma;
    private String fromId;

    private String userId = "";
    private String userUuid = "";
    private String deviceUuid = "";
    private String packageName = "";
    private String sdkVersion = "";
    private String sdkType = "";
    private String gameNameZH = "";
    private String version = "";

    public static synchronized ApiLogReport getInstance() {
        if (instance == null) {
            instance = new ApiLogReport();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        instance = null;
    }

    public void init(boolean enable, String platformName, String platformVersion, String channelName, String platform,
                     String gameId, String channel, String utma, String fromId) {
        this.enable = enable;
        this.platformName = platformName;
        this.platformVersion = platformVersion;
        this.channelName = channelName;
        this.platform = platform;
        this.gameId = gameId;
        this.channel = channel;
        this.utma = utma;
        this.fromId = fromId;
    }

    public void pingEventLog(String event) {
        send("event", event, null);
    }

    public void pingOptionLog(String gameId, String subGameId, String sdkType, String versionCode, String buildCode,
                              String versionName) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("option_game_id", gameId);
            extra.put("sub_game_id", subGameId);
            extra.put("option_sdk_type", sdkType);
            extra.put("version_code", versionCode);
            extra.put("build_code", buildCode);
            extra.put("version_name", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("option", "device_info", extra);
    }

    public void pingPageShowLog(String page) {
        send("page_show", page, null);
    }

    public void pingPageElementLog(String element) {
        send("page_element", element, null);
    }

    public void GravityEngineReport(String event, JSONObject properties, String appId, String token, String deviceUuid) {
        GravityEngineReportStatus(event, properties, "", 0, "", appId, token, deviceUuid);
    }

    public void GravityEngineReportStatus(String event, JSONObject properties, String status, int code, String msg,
                                          String appId, String token, String deviceUuid) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("properties", properties);
            extra.put("status", status);
            extra.put("status_code", code);
            extra.put("status_msg", msg);
            extra.put("ge_app_id", appId);
            extra.put("ge_token", token);
            extra.put("ge_device_uuid", deviceUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("gravity_engine", event, extra);
    }

    private void send(String type, String name, JSONObject extra) {
        Context context = SDKManager.mApplication;
        if (!enable || context == null) {
            return;
        }
        JSONObject json = extra == null ? new JSONObject() : extra;
        try {
            json.put("log_type", type);
            json.put("event_name", name);
            json.put("platform_name", platformName);
            json.put("platform_version", platformVersion);
            json.put("channel_name", channelName);
            json.put("platform", platform);
            json.put("game_id", gameId);
            json.put("channel", channel);
            json.put("utma", utma);
            json.put("from_id", fromId);
            json.put("user_id", userId);
            json.put("user_uuid", userUuid);
            json.put("device_uuid", deviceUuid);
            json.put("package_name", packageName);
            json.put("sdk_version", sdkVersion);
            json.put("sdk_type", sdkType);
            json.put("game_name", gameNameZH);
            json.put("version", version);
            json.put("client_event_at", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ConfigINIUtil.readConfigFromFile(context, "SDK_URL_TRACK_LOG", Constants.BASIC_URL_TRACK_lOG_REPORT);
        ApiClient.getInstance(context).postTrackLog(url, json.toString());
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setGameNameZH(String gameNameZH) {
        this.gameNameZH = gameNameZH;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
