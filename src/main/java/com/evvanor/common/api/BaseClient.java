/*
 * Builds the request parameter sets that the SDK's HTTP clients send, and keeps the Context in
 * mContext for every lookup. getBaseParams is the hub: it fills a caller's map with device, game,
 * channel and user fields read from SDKManager, QxUser, ConfigJsonCatchUtil, ManifestUtil and
 * DeviceUtils. getOtherParams and getAdBaseParams both run through it. getOrderParams,
 * getRoleParams and getH5PayParams add order, role and web-pay fields from the model objects they
 * are given. Most builders accept a null map, create one, fill it in place and return that same
 * map, so a caller's own keys survive unless the builder writes the same key.
 */
package com.evvanor.common.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.EmulatorUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient extends HttpsRequest {
    /**
     * Context used for every manifest, device and config lookup; it is the same one passed to the
     * HttpsRequest constructor.
     */
    Context mContext;

    public BaseClient(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Copies each map entry into a new JSONObject. A null map gives an empty object, and if a put
     * throws JSONException the loop stops and the entries added so far are returned.
     */
    protected JSONObject map2Json(HashMap<String, String> dataMaps) {

        JSONObject object = new JSONObject();

        if (dataMaps != null) {
            try {
                for (Map.Entry<String, String> entry : dataMaps.entrySet()) {
                    // With org.json a null value removes the key instead of storing null, so
                    // entries whose value is null do not appear in the result.
                    object.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Empty or null input becomes the literal "none"; anything else is form-URL-encoded, so "ab c"
     * becomes "ab+c".
     */
    protected String encode(String realString) {
        if (TextUtils.isEmpty(realString)) {
            realString = "none";
        } else {
            realString = URLEncoder.encode(realString);
        }
        return realString;
    }

    /**
     * Null, empty or the placeholder "无" all become the empty string; any other value passes
     * through unchanged.
     */
    protected String getRealString(String string) {
        if (TextUtils.isEmpty(string) || string.equals("无")) string = "";
        return string;
    }

    /**
     * Same check as getRealString, but it substitutes "0" instead of ""; getRoleParams uses it for
     * the balance field.
     */
    protected String getRealStringInt(String string) {
        if (TextUtils.isEmpty(string) || string.equals("无")) string = "0";
        return string;
    }

    //----------------------------------------------------------------------------------------------------------//

    /**
     * 获取渠道名
     *
     * @return 渠道名
     */
    public String getChannelName() {
        return SDKManager.getInstance().getPlatformName();
    }

    /**
     * 获取渠道版本
     *
     * @return 渠道版本号
     */
    public String getChannelVersion() {
        return SDKManager.getInstance().getPlatformVersion();
    }

    /**
     * Adds platform_version from getChannelVersion and then delegates to getBaseParams, so the
     * result also holds every base field; a null map is replaced by a new one first.
     */
    public HashMap<String, String> getOtherParams(HashMap<String, String> paramArr) {

        if (paramArr == null) {
            paramArr = new HashMap<>();
        }

        paramArr.put("platform_version", getChannelVersion());

        return getBaseParams(paramArr);
    }

    /**
     * Fills the map in place with the common fields and returns it. Every key is overwritten
     * unconditionally except channel, which keeps a value the caller already set.
     */
    public HashMap<String, String> getBaseParams(HashMap<String, String> dicBaseParams) {

        if (dicBaseParams == null) {
            dicBaseParams = new HashMap<>();
        }

        CommonSdkClientConfigInfo.getInstance();

        String game_name = ManifestUtil.getAppName(mContext);
        String model = DeviceUtils.getPhoneType();
        String mac = DeviceUtils.getMacAddress(mContext);

        // The presence of an "ac" key, whatever its value, switches game_name, model and mac to
        // URL-encoded form, and empty values become "none"; without that key they are sent as
        // read.
        if (dicBaseParams.containsKey("ac")) {
            game_name = encode(game_name);
            model = encode(model);
            mac = encode(mac);
        }

        dicBaseParams.put("game_name", game_name);
        dicBaseParams.put("model", model);
        dicBaseParams.put("mac", mac);

        // A caller-supplied channel wins; otherwise the platform name from SDKManager is used.
        if (!dicBaseParams.containsKey("channel")) {
            dicBaseParams.put("channel", getChannelName());
        }

        dicBaseParams.put("sdk_channel", QxUser.getInstance().sdkChannel);

        // Prefers the from_id already stored on QxUser and falls back to
        // ReadFromIdApi.getRealFromId only when that is empty, whereas now_from_id below is always
        // read from config, so the two can differ.
        dicBaseParams.put("from_id", TextUtils.isEmpty(QxUser.getInstance().from_id) ?
                ReadFromIdApi.getRealFromId(mContext) :
                QxUser.getInstance().from_id);

        dicBaseParams.put("now_from_id", ReadFromIdApi.getConfigFromId(mContext));


        // game_id and now_game_id get the same value from the same lookup.
        dicBaseParams.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
        dicBaseParams.put("now_game_id", ConfigJsonCatchUtil.getQxGameId(mContext));

        dicBaseParams.put("game_version", ManifestUtil.getGameVersion(mContext));

        dicBaseParams.put("version", Constants.SDK_Version);

        // os is fixed to "1"; getAdBaseParams maps this value to its os name.
        dicBaseParams.put("os", "1");

        dicBaseParams.put("gosdk_type", ConfigJsonCatchUtil.getClientTypeString(mContext));

        dicBaseParams.put("screen", DeviceUtils.getResolution(mContext));
        dicBaseParams.put("os_version", Build.VERSION.RELEASE);
        dicBaseParams.put("location", DeviceUtils.getLocation(mContext));
        dicBaseParams.put("imei", DeviceUtils.getImeiFitstCode(mContext));
        dicBaseParams.put("oaid", DeviceUtils.getOaidCode(mContext));
        dicBaseParams.put("utma", DeviceUtils.getUtma(mContext));

        // Concatenating with "" turns the config version into a string whatever its type.
        dicBaseParams.put("channel_cfg_version", "" + ConfigJsonCatchUtil.getCommonChannelCfgVersion(mContext));

        // simulator is "1" when the emulator check reports true, otherwise "0".
        dicBaseParams.put("simulator", !EmulatorUtil.emulatorDetectUtilCheck() ? "0" : "1");
        dicBaseParams.put("android_id", DeviceUtils.getAndroidId(mContext));

        LoggerUtil.d("getBaseParams:" + dicBaseParams);

        // Side effect on the ApiLogReport singleton: every call refreshes its SDK version, SDK
        // type, game name and version name. The game name passed here is the encoded one when "ac"
        // was present.
        ApiLogReport.getInstance().setSdkVersion(Constants.SDK_Version);
        ApiLogReport.getInstance().setSdkType(ConfigJsonCatchUtil.getClientTypeString(mContext));
        ApiLogReport.getInstance().setGameNameZH(game_name);
        ApiLogReport.getInstance().setVersion(ManifestUtil.getVersionName(mContext));

        return dicBaseParams;
    }

    /**
     * Returns null without reading jzOrderInfo when QxUser has no userId, so callers must handle a
     * null result. Otherwise it fills dicOrder, which is created if null, with the user, role,
     * server and order fields.
     */
    protected JSONObject getOrderParams(QxOrder jzOrderInfo, JSONObject dicOrder) throws JSONException {
        if (dicOrder == null) dicOrder = new JSONObject();

        if (TextUtils.isEmpty(QxUser.getInstance().userId)) {
            return null;
        }

        dicOrder.put("user_id", QxUser.getInstance().userId);
        dicOrder.put("server_id", jzOrderInfo.getServerId());
        dicOrder.put("server_name", jzOrderInfo.getServerName());
        dicOrder.put("role_id", jzOrderInfo.getRoleId());
        dicOrder.put("role_name", jzOrderInfo.getRoleName());
        dicOrder.put("role_level", jzOrderInfo.getRoleLevel());
        // With sale pricing enabled, the amount is the sale amount cast to int and stored as a
        // number, which drops any fraction (6.9 becomes 6). Otherwise it is getAmount() turned
        // into a string.
        if (ConfigJsonCatchUtil.getSaleEnable(mContext)) {
            dicOrder.put("amount", (int) jzOrderInfo.getSaleAmount());
        } else {
            dicOrder.put("amount", jzOrderInfo.getAmount() + "");
        }

        dicOrder.put("notify_url", jzOrderInfo.getCallbackURL());
        dicOrder.put("callback_info", jzOrderInfo.getCallBackInfo());
        dicOrder.put("cp_order_id", jzOrderInfo.getCpOrderId());
        dicOrder.put("product_name", jzOrderInfo.getProductName());

        return dicOrder;
    }

    /**
     * Fills dicRole with the current role. A null roleInfo is replaced by an empty QxRoleData, so
     * every role key still gets a value through getRealString or getRealStringInt.
     */
    protected HashMap<String, String> getRoleParams(HashMap<String, String> dicRole, QxRoleData roleInfo) {

        if (dicRole == null) {
            dicRole = new HashMap<>();
        }

        if (roleInfo == null) {
            roleInfo = new QxRoleData();
        }

        // user_id comes straight from QxUser without the normalising applied to the role fields.
        dicRole.put("user_id", QxUser.getInstance().userId);
        dicRole.put("role_id", getRealString(roleInfo.getRoleId()));
        dicRole.put("role_name", getRealString(roleInfo.getRoleName()));
        dicRole.put("role_level", getRealString(roleInfo.getRoleLevel()));
        dicRole.put("vip_level", getRealString(roleInfo.getVipLevel()));
        dicRole.put("balance", getRealStringInt(roleInfo.getUserMoney()));
        dicRole.put("server_id", getRealString(roleInfo.getServceId()));
        dicRole.put("server_name", getRealString(roleInfo.getServceName()));
        dicRole.put("guild_name", getRealString(roleInfo.getPartyname()));
        // guild_id and fighting are concatenated with "" first, so a non-string partyid or power
        // is turned into text before the check.
        dicRole.put("guild_id", getRealString(roleInfo.getPartyid() + ""));
        dicRole.put("fighting", getRealString(roleInfo.getPower() + ""));

        // These three are defaults only: values the caller already put for phone, is_bind_phone or
        // is_realname are kept.
        if (!dicRole.containsKey("phone")) dicRole.put("phone", "");
        if (!dicRole.containsKey("is_bind_phone")) dicRole.put("is_bind_phone", "0");
        if (!dicRole.containsKey("is_realname")) dicRole.put("is_realname", "0");

        return dicRole;
    }

    /**
     * Builds the field set for the web payment page. payData is dereferenced without a null check,
     * so it must not be null, and unlike getBaseParams no value is URL-encoded.
     */
    protected HashMap<String, String> getH5PayParams(HashMap<String, String> dicH5Pay, QxOrder payData) {

        if (dicH5Pay == null) {
            dicH5Pay = new HashMap<>();
        }

        // game_id here comes from the CommonSdkClientConfigInfo singleton rather than from the
        // ConfigJsonCatchUtil lookup that getBaseParams uses.
        CommonSdkClientConfigInfo nowConfigInfoList = CommonSdkClientConfigInfo.getInstance();


        dicH5Pay.put("uid", getRealString(payData.getUid()));
        dicH5Pay.put("server_id", payData.getServerId());
        dicH5Pay.put("server_name", payData.getServerName());
        dicH5Pay.put("role_id", payData.getRoleId());
        dicH5Pay.put("user_name", payData.getRoleName());
        dicH5Pay.put("fee", payData.getAmount() + "");
        // callback_info carries the order id of payData, not its callback info.
        dicH5Pay.put("callback_info", payData.getOrderId());

        dicH5Pay.put("app_package", ManifestUtil.getPackageName(mContext));
        dicH5Pay.put("app_name", ManifestUtil.getAppName(mContext));
        dicH5Pay.put("device", DeviceUtils.getDevice());
        dicH5Pay.put("system_language", DeviceUtils.getLanguage(mContext));
        dicH5Pay.put("operator", DeviceUtils.getOper(mContext));

        // game_name is read with getLabelRes here, while getBaseParams uses getAppName.
        dicH5Pay.put("game_name", ManifestUtil.getLabelRes(mContext));
        dicH5Pay.put("model", DeviceUtils.getPhoneType());
        dicH5Pay.put("mac", DeviceUtils.getMacAddress(mContext));
        // from_id always comes from ReadFromIdApi here; the QxUser value that getBaseParams
        // prefers is not consulted.
        dicH5Pay.put("from_id", ReadFromIdApi.getRealFromId(mContext));
        dicH5Pay.put("game_id", nowConfigInfoList.getGameId());

        dicH5Pay.put("game_version", ManifestUtil.getGameVersion(mContext));
        dicH5Pay.put("version", Constants.SDK_Version);
        dicH5Pay.put("os", "1");

        dicH5Pay.put("screen", DeviceUtils.getResolution(mContext));
        dicH5Pay.put("os_version", Build.VERSION.RELEASE);

        dicH5Pay.put("location", DeviceUtils.getLocation(mContext));
        dicH5Pay.put("imei", DeviceUtils.getImeiFitstCode(mContext));
        // deviceId repeats the value already put under device.
        dicH5Pay.put("deviceId", DeviceUtils.getDevice());
        dicH5Pay.put("utma", DeviceUtils.getUtma(mContext));

        dicH5Pay.put("simulator", !EmulatorUtil.emulatorDetectUtilCheck() ? "0" : "1");
        dicH5Pay.put("android_id", DeviceUtils.getAndroidId(mContext));

        return dicH5Pay;
    }

    /**
     * Builds the ad-event field set from fresh results of getBaseParams(null) and of getRoleParams
     * for SDKManager's current role, so each call also repeats the ApiLogReport updates in
     * getBaseParams. Values are Objects, so callers can add fields that are not strings.
     */
    protected HashMap<String, Object> getAdBaseParams(HashMap<String, Object> dicAdBaseParams) {

        if (dicAdBaseParams == null) {
            dicAdBaseParams = new HashMap<>();
        }

        Map<String, String> dicBaseParams = getBaseParams(null);
        Map<String, String> dicRoleParams = getRoleParams(null, SDKManager.getInstance().mQxRoleData);

        dicAdBaseParams.put("platform_user_id", QxUser.getInstance().platformUserId);
        dicAdBaseParams.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
        dicAdBaseParams.put("user_id", QxUser.getInstance().userId);
        dicAdBaseParams.put("user_guid", QxUser.getInstance().guid);
        dicAdBaseParams.put("sub_package_id", dicBaseParams.get("from_id"));//分包id=from_id
        // getBaseParams always puts os as "1", so os here is "android", while legacy_os keeps the
        // raw "1".
        dicAdBaseParams.put("os", dicBaseParams.get("os").toString().equals("1") ? "android" : "ios");
        dicAdBaseParams.put("legacy_os", dicBaseParams.containsKey("os") ? dicBaseParams.get("os").toString() : "");
        dicAdBaseParams.put("os_version", dicBaseParams.containsKey("os_version") ? dicBaseParams.get("os_version").toString() : "");
        dicAdBaseParams.put("os_language", DeviceUtils.getLanguage(mContext));
        dicAdBaseParams.put("utma", dicBaseParams.containsKey("utma") ? dicBaseParams.get("utma").toString() : "");
        dicAdBaseParams.put("imei", dicBaseParams.containsKey("imei") ? dicBaseParams.get("imei").toString() : "");
        dicAdBaseParams.put("screen_size", dicBaseParams.containsKey("screen") ? dicBaseParams.get("screen").toString() : "");
        dicAdBaseParams.put("sdk_channel", QxUser.getInstance().sdkChannel);
        dicAdBaseParams.put("sdk_type", dicBaseParams.containsKey("gosdk_type") ? dicBaseParams.get("gosdk_type").toString() : "");
        dicAdBaseParams.put("sdk_version", dicBaseParams.containsKey("version") ? dicBaseParams.get("version").toString() : "");
        // Event time in epoch milliseconds, taken when the map is built.
        dicAdBaseParams.put("client_event_at", String.valueOf(System.currentTimeMillis()));

        // getBaseParams never writes idfa or idfv, so these two resolve to empty strings.
        dicAdBaseParams.put("idfa", dicBaseParams.containsKey("idfa") ? dicBaseParams.get("idfa").toString() : "");
        dicAdBaseParams.put("idfv", dicBaseParams.containsKey("idfv") ? dicBaseParams.get("idfv").toString() : "");

        dicAdBaseParams.put("event_type", "ad_view");
        // getRoleParams always sets these role keys, so the user_role and user_server fields hold
        // its normalised values, which are empty strings when the role is unset.
        dicAdBaseParams.put("user_role_id", dicRoleParams.containsKey("role_id") ? dicRoleParams.get("role_id").toString() : "");
        dicAdBaseParams.put("user_role_name", dicRoleParams.containsKey("role_name") ? dicRoleParams.get("role_name").toString() : "");
        dicAdBaseParams.put("user_server_id", dicRoleParams.containsKey("server_id") ? dicRoleParams.get("server_id").toString() : "");
        dicAdBaseParams.put("user_server_name", dicRoleParams.containsKey("server_name") ? dicRoleParams.get("server_name").toString() : "");

        dicAdBaseParams.put("package_version", ManifestUtil.getVersionName(mContext));

        dicAdBaseParams.put("platform", "gowan");
        dicAdBaseParams.put("sub_platform", "app_store");
        dicAdBaseParams.put("platform_host", "gowan");
        // platform_device_id reuses the utma value from the base params.
        dicAdBaseParams.put("platform_device_id", dicBaseParams.get("utma"));
        dicAdBaseParams.put("platform_user_id_type", "userid");
        dicAdBaseParams.put("ad_serve_broker", "topon");
        dicAdBaseParams.put("legacy_channel", QxUser.getInstance().sdkChannel);

        // System.getProperty returns null when http.agent is unset, and HashMap then stores null
        // under user_agent.
        dicAdBaseParams.put("user_agent", System.getProperty("http.agent"));

        // network_type and ip below are fixed literals rather than values read from the device.
        dicAdBaseParams.put("network_type", "4G");
        dicAdBaseParams.put("cell_operator", DeviceUtils.getOperNEW(mContext));

        dicAdBaseParams.put("ip", "");

        return dicAdBaseParams;

    }

}
