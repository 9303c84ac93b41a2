// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): nothing is sent anywhere.
// Each request answers its callback at once: initialize, reset, logout and sending a dry-run
// result succeed, a dry-run query finds no postback data; each pay event gets a new trace id.
package cn.gravity.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GravityEngineSDK {
    private final GEConfig config;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        return new GravityEngineSDK(config);
    }

    public void uploadDeviceInfo(String accessToken, boolean withPermission) {
    }

    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean enableAsyncInit) {
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", clientId);
            body.put("name", name);
            body.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onSuccess(new JSONObject(), body);
        }
    }

    public void resetClientId(String accessToken, String newClientId, ResetCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void login(String id) {
    }

    public void logout(LogoutCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void trackRegisterEvent() {
    }

    public void setSuperProperties(JSONObject properties) {
    }

    public void user_setOnce(JSONObject properties) {
    }

    public void trackAdPlayStartEvent(String adUnion, String adPlacementId, String adSourceId, String adType, String adnType, int ecpm) {
    }

    public void trackAdClickEvent(String adUnion, String adPlacementId, String adSourceId, String adType, String adnType, int ecpm) {
    }

    public void trackAdShowEvent(String adUnion, String adPlacementId, String adSourceId, String adType, String adnType, int ecpm) {
    }

    public void trackAdSkipEvent(String adUnion, String adPlacementId, String adSourceId, String adType, String adnType, int ecpm) {
    }

    public String trackPayEvent(int amount, String currency, String orderId, String payReason, String payMethod) {
        return UUID.randomUUID().toString();
    }

    public void queryDryRunInfo(DryRunBody body, QueryDryRunInfoCallback callback) {
        if (callback != null) {
            callback.onSuccess(new JSONArray());
        }
    }

    public void sendDryRunResult(DryRunBody body, SendDryRunResultCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
