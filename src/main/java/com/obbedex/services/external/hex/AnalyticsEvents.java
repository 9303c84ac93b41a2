/*
 * Static facade that turns SDK happenings such as payments, role changes, popups, upgrades and
 * account switches into named events with parameter maps, then hands them to the shared tracker
 * from GameEventHub.getTracker(). openPage builds the tracker configuration and starts it, reset
 * stops it, and setEnabled toggles its debug mode. Account identity is not sent in each event map:
 * reportAccountEvent stores it on the tracker with putParam, and clearAccount blanks it again.
 * Role reports can also fan out to EventTracker or to the PlayTimeTracker session held by
 * MuMuApiImpl, and clearAccount ends that session.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import com.obbedex.services.external.MuMuGameEventType;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsEvents {

    public static void reset() {
        GameEventHub.getTracker().stop();
    }

    /**
     * The currency is fixed at "CNY". The order fields are added only when paymentInfo and its
     * order info are both non-null; otherwise the event carries just the result code and currency.
     */
    public static void reportPaymentResult(int resultCode, TitleConfig paymentInfo) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("payment_result_code", resultCode);
        eventMap.put("currency", "CNY");
        if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
            // The price string is parsed to a double, so "6.00" is sent as 6.0. A value that does
            // not parse, such as "", leaves "cash" out while the other order fields are still
            // sent.
            try {
                eventMap.put("cash", Double.parseDouble(paymentInfo.getOrderInfo().price));
            }
            catch (NumberFormatException e) {
            }
            eventMap.put("sn", paymentInfo.getOrderInfo().orderId);
            eventMap.put("product_id", paymentInfo.getOrderInfo().productId);
            eventMap.put("product_name", paymentInfo.getOrderInfo().productName);
            eventMap.put("server", paymentInfo.getOrderInfo().serverId);
            eventMap.put("role_id", paymentInfo.getOrderInfo().roleId);
        }
        GameEventHub.getTracker().trackEventWithParams("payment_result", eventMap);
    }

    /**
     * 上报角色事件（完整角色信息）
     */
    public static void reportRoleEvent(MuMuGameEventType eventType, String accountId,
                                      String roleId, String roleName, long roleLevel,
                                      String serverId, String serverName,
                                      String roleType, String partyName, long powerNum,
                                      long gameVipLevel, long gameMoney) {
        // A null type sends nothing. Any type other than the three mapped below also returns at
        // the default branch without sending.
        if (eventType == null) return;

        String event;
        switch (eventType) {
            case LOGIN_SUCCESS:
                event = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                event = "role_create_success";
                break;
            case ROLE_UPGRADE:
                event = "role_upgrade";
                break;
            default:
                return;
        }

        // Numeric values are stored boxed as Long. The same event name and values go to both the
        // hub tracker and EventTracker, so each call reports twice.
        HashMap<String, Object> p = new HashMap<>();
        p.put("account_id", accountId);
        p.put("role_id", roleId);
        p.put("role_name", roleName);
        p.put("role_level", roleLevel);
        p.put("server_id", serverId);
        p.put("server_name", serverName);
        p.put("role_type", roleType);
        p.put("party_name", partyName);
        p.put("power_num", powerNum);
        p.put("game_vip_level", gameVipLevel);
        p.put("game_money", gameMoney);
        GameEventHub.getTracker().trackEventWithParams(event, p);
        EventTracker.trackGameEventInfo(
                event, accountId, roleId, roleName, roleLevel, serverId, serverName,
                roleType, partyName, powerNum, gameVipLevel, gameMoney);
    }

    /**
     * 上报角色事件（基础角色信息）
     */
    public static void reportRoleState(MuMuGameEventType eventType,
                                       String accountId, String roleId, String roleName,
                                       String roleLevel, String server, String serverName
                                       ) {
        // This is the lighter role report. Role level is a String here, and the server goes under
        // "server" rather than "server_id" as in reportRoleEvent. The mapping from type to event
        // name matches reportRoleEvent.
        if (eventType == null)
            return;

        HashMap<String, Object> eventMap = new HashMap<>();
        String event;

        switch (eventType) {
            case LOGIN_SUCCESS:
                event = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                event = "role_create_success";
                break;
            case ROLE_UPGRADE:
                event = "role_upgrade";
                break;
            default:
                return;
        }

        eventMap.put("account_id", accountId);
        eventMap.put("role_id", roleId);
        eventMap.put("role_name", roleName);
        eventMap.put("role_level", roleLevel);
        eventMap.put("server", server);
        eventMap.put("server_name", serverName);

        GameEventHub.getTracker().trackEventWithParams(event, eventMap);

        // The session is updated only after the event is sent and only if the SDK holds one, so
        // play-time recording is skipped silently when no session exists.
        PlayTimeTracker session = MuMuApiImpl.getInstance().getSdkSession();

        if (session != null) {
            session.recordSession(accountId, roleId, roleName, roleLevel, server, serverName);
        }
    }

    public static void trackEvent(String eventName) {
        GameEventHub.getTracker().trackEvent(eventName);
    }

    /**
     * The caller picks the event name. The map carries only the bubble type.
     */
    public static void reportBubble(String bubbleEventName, int bubbleType) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("bubble_type", bubbleType);
        GameEventHub.getTracker().trackEventWithParams(bubbleEventName, eventMap);
    }


    /**
     * Account id and device id are set on the tracker through putParam, not in this event's map,
     * which is sent empty. clearAccount overwrites both with empty strings.
     */
    public static void reportAccountEvent(String accountId, String eventName) {
        GameEventHub.getTracker().putParam("account_id", accountId);
        GameEventHub.getTracker().putParam("android_id", DeviceInfo.getDeviceId(MuMuApiImpl.getApplication()));

        HashMap<String, Object> p = new HashMap<>();
        GameEventHub.getTracker().trackEventWithParams(eventName, p);
    }

    public static void reportFloatingBallHide(String accountId, String appPkg, String appName) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("account_id", accountId);
        eventMap.put("package_name", appPkg);
        eventMap.put("app_name", appName);

        GameEventHub.getTracker().trackEventWithParams("floating_ball_hide", eventMap);
    }

    public static void reportUpgrade(String upgradeEventName, String upgradeVer,
                                     String upgradeUrl, String upgradeMd5, long upgradeSize) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("app_ver", DeviceInfo.getAppVersion());
        data.put("upgrade_ver", upgradeVer);
        data.put("upgrade_url", upgradeUrl);
        data.put("upgrade_md5", upgradeMd5);
        data.put("upgrade_size", upgradeSize);
        GameEventHub.getTracker().trackEventWithParams(upgradeEventName, data);
    }

    public static void reportPopup(String popupEventName, String popupId,
                                   String popupUserCenter, String popupUrl, String popupCopy) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("popup_id", popupId);
        // TextUtils.isEmpty is true for both null and "", so absent optional fields are left out
        // of the map entirely. popup_id is always put, even when null.
        if (!TextUtils.isEmpty(popupUserCenter)) {
            data.put("popup_usercenter", popupUserCenter);
        }

        if (!TextUtils.isEmpty(popupUrl)) {
            data.put("popup_url", popupUrl);
        }

        if (!TextUtils.isEmpty(popupCopy)) {
            data.put("popup_copy", popupCopy);
        }

        GameEventHub.getTracker().trackEventWithParams(popupEventName, data);
    }

    /**
     * Package-private. A zero or negative online time returns without sending, so only positive
     * durations reach "role_online_time".
     */
    static void reportOnlineTime(String account_id, String role_id,
                                 String role_name, String role_level,
                                 String server, String server_name, long onlineTime) {
        if (onlineTime <= 0) return;
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put("account_id", account_id);
        eventMap.put("role_id", role_id);
        eventMap.put("role_name", role_name);
        eventMap.put("role_level", role_level);
        eventMap.put("server", server);
        eventMap.put("server_name", server_name);
        eventMap.put("online_time", onlineTime);

        GameEventHub.getTracker().trackEventWithParams("role_online_time", eventMap);
    }

    public static void reportPaymentRequest(String price, String currency, String orderId, String productId,
                                            String productName, String server, String roleId) {
        HashMap<String, Object> eventMap = new HashMap<>();
        // The same parse rule as in reportPaymentResult applies: an unparsable price drops "cash"
        // but still sends the rest. The currency comes from the caller here rather than being
        // fixed.
        try {
            double cash = Double.parseDouble(price);
            eventMap.put("cash", cash);
        }
        catch (NumberFormatException e) {
        }
        eventMap.put("currency", currency);
        eventMap.put("sn", orderId);
        eventMap.put("product_id", productId);
        eventMap.put("product_name", productName);
        eventMap.put("server", server);
        eventMap.put("role_id", roleId);

        GameEventHub.getTracker().trackEventWithParams("payment_request", eventMap);
    }

    public static void openPage(String gameId, String channel,
                                boolean debug, boolean skipDeviceInfo) {
        GameEventHub.GameEventConfig config = new GameEventHub.GameEventConfig();
        // The config's gameId field receives a path under the app files directory ending in
        // "game", while the caller's gameId goes into appId.
        config.gameId = SecureCacheCodec.CacheDirs.getFilesDirPath(MuMuApiImpl.getApplication()) + "game";
        config.debug = debug;
        config.appId = gameId;
        config.project = "mumusdk";
        config.sdkVersion = "3.2.36";
        // The udid is looked up only when device info is wanted; otherwise it keeps the config
        // default and skipDeviceInfo tells the tracker to skip it.
        if (!skipDeviceInfo) {
            config.udid = UserManager.getInstance().getUdid();
        }
        config.skipDeviceInfo = skipDeviceInfo;
        config.channel = channel;
        GameEventHub.getTracker().start2(config);
    }

    public static void reportEvent(String action, HashMap<String, Object> map) {
        GameEventHub.getTracker().trackEventWithParams(action, map);
    }

    public static void reportJsonEvent(HashMap<String, Object> map) {
        // The tracker gets its own copy of the map, and EventTracker gets a JSONObject built from
        // the original, so both receive the same key/value set.
        GameEventHub.getTracker().trackEventWithExtras(new HashMap<>(map));
        EventTracker.trackGameEvent(new JSONObject(map));
    }

    public static void setEnabled(boolean enabled) {
        GameEventHub.getTracker().setDebugMode(enabled);
    }

    public static void reportInitSdk() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("app_ver", DeviceInfo.getAppVersion());
        GameEventHub.getTracker().trackEventWithParams("init_sdk", p);
    }

    public static void reportPopupClick(String popupClickEventName, String popupId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("popup_id", popupId);
        GameEventHub.getTracker().trackEventWithParams(popupClickEventName, data);
    }

    /**
     * The play-time session is ended before the sticky account and device params are blanked.
     */
    public static void clearAccount() {
        PlayTimeTracker session = MuMuApiImpl.getInstance().getSdkSession();
        if (session != null) {
            session.endSession();
        }
        GameEventHub.getTracker().putParam("account_id", "");
        GameEventHub.getTracker().putParam("android_id", "");
    }
}
