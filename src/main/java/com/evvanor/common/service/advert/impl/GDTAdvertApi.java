/*
 * Bridges advert status events to the GDT action SDK through a lazily created singleton that keeps
 * the latest Context in a field. Init configures the SDK from cached config. Register and pay
 * events first pass through the BaseAdvert server inquiry, and only a result with report true is
 * logged to GDT and then sent back through apiReportRequest with the event's repeat flag. Login
 * and register set the SDK user id as the game id joined to the user id.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.futils.LoggerUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTAdvertApi extends BaseAdvert implements AdvertSdkObserver {

    private static GDTAdvertApi advertImpl = null;
    private Context mContext = null;

    private String TAG = "GDTAction";
    private String userActionSetId;
    private String appSecretKey;
    private String channel;

    public static GDTAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new GDTAdvertApi();
        }
        return advertImpl;
    }

    private GDTAdvertApi() {

    }

    @Override
    public void reportAdvertEvent(Context mContext, AdvertStatusEnum type, Object data) {
        this.mContext = mContext;
        switch (type) {
            case SDK_INIT: {
                // The private controller turns off phone-state use and supplies
                // DeviceUtils.getUtma wherever the SDK asks for a device IMEI.
                GDTAction.setPrivateController(new PrivateController() {
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    public String getDevImei() {
                        return DeviceUtils.getUtma(mContext);
                    }
                });
                userActionSetId = ConfigJsonCatchUtil.getGdtAppId(mContext);
                LoggerUtil.d("gdt--获取到的userActionSetId:" + userActionSetId);
                appSecretKey = ConfigJsonCatchUtil.getGdtAppkey(mContext);
                LoggerUtil.d("gdt--获取到的appSecretKey:" + (TextUtils.isEmpty(appSecretKey) ? "" : "***"));

                // channel is only set here, so the first init reads it through ReadFromIdApi and
                // any later init writes it back to ReadFromIdApi.localPId.
                if (TextUtils.isEmpty(channel)) {
                    channel = ReadFromIdApi.getRealFromId(mContext);
                } else {
                    ReadFromIdApi.localPId = channel;
                }
                // Without an action set id, or when the config yields the literal "null", the SDK
                // is not initialised and no START_APP is logged at init. ON_RESUME still calls
                // logAction.
                if (!TextUtils.isEmpty(userActionSetId) && !userActionSetId.equals("null")) {
                    Log.d("TeaLog", "Acme 广点通参数：" + " Useractionsetid:" + userActionSetId + " Appsecretkey:" + (TextUtils.isEmpty(appSecretKey) ? "" : "***") + " Channelid:" + channel);
                    GDTAction.init(mContext, userActionSetId, appSecretKey, ChannelType.CHANNEL_TENCENT, channel);
                    GDTAction.logAction("START_APP");
                }
                break;
            }
            case ON_RESUME: {
                GDTAction.logAction("START_APP");
                break;
            }
            case SDK_LOGIN: {
                //登录成功后再传入userid
                GDTAction.setUserUniqueId(
                        ConfigJsonCatchUtil.getQxGameId(mContext) + "_" + QxUser.getInstance().userId);
                break;
            }
            case SDK_REGISTER: {
                // The verdict arrives through the callback, and a null param means the inquiry
                // dropped the event or failed.
                apiRegisterInqueryRequest(mContext, data, new Callback1() {
                    @Override
                    public void onCallBack(Object param) {
                        if (param == null) {
                            return;
                        }
                        HashMap resultMap = (HashMap) param;
                        if ((boolean) resultMap.get("report")) {
                            GDTAction.logAction("REGISTER");
                            LogReportUtil.getInstance().addLog("advert_report", "gdt_register", "");
                            LoggerUtil.d(TAG, "广点通设置SDk注册");
                            boolean isRepeat = false;
                            if (data != null && data instanceof JSONObject) {
                                if (((JSONObject) data).has(JSON_REPEAT_KEY)) {
                                    isRepeat = ((JSONObject) data).optBoolean(JSON_REPEAT_KEY);
                                }
                            }
                            // GDTAdvertApi.this.mContext is read when the callback runs, so it
                            // holds the Context of the latest reportAdvertEvent call.
                            apiReportRequest(GDTAdvertApi.this.mContext, EVENT_TYPE_REGISTER, isRepeat,
                                    resultMap);
                        }
                    }
                });
                // The user id is set as soon as the inquiry starts, without waiting for its
                // result. With game id 12 and user id 345, it is "12_345".
                GDTAction.setUserUniqueId(
                        ConfigJsonCatchUtil.getQxGameId(mContext) + "_" + QxUser.getInstance().userId);
                break;
            }
            case SDK_PAY_FINISH: {
                apiPayInqueryRequest(mContext, data, new Callback1() {
                    @Override
                    public void onCallBack(Object param) {
                        if (param == null) {
                            return;
                        }
                        HashMap resultMap = (HashMap) param;
                        if ((boolean) resultMap.get("report")) {
                            // order_amount is the server's transformed amount when one was sent,
                            // and otherwise the order's own amount. It was stored as a boxed
                            // Integer, so the int cast holds.
                            int orderAmountResult = (int) resultMap.get("order_amount");
                            JSONObject orderJson = (JSONObject) data;
                            JSONObject jsons = new JSONObject();
                            try {
                                jsons.put("value", "" + orderAmountResult + ""); // 变量，金额
                                // 名称及详情
                                jsons.put("name", orderJson.optString("body", "元宝")); // 变量，充值包名称，6元宝
                                // opt returns null for a missing order_id, which the string
                                // concatenation turns into "null".
                                jsons.put("order_id", "" + orderJson.opt("order_id")); // 变量，订单id
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LoggerUtil.d(TAG, "广点通设置充值数据" + jsons.toString());
                            GDTAction.logAction("PURCHASE", jsons);
                            LogReportUtil.getInstance().addLog("advert_report", "gdt_pay", jsons);
                            boolean isRepeat = orderJson.has(JSON_REPEAT_KEY) ?
                                    orderJson.optBoolean(JSON_REPEAT_KEY) : false;
                            apiReportRequest(GDTAdvertApi.this.mContext, EVENT_TYPE_PAY, isRepeat,
                                    resultMap);
                        }
                    }
                });
                break;
            }
        }
    }


    private void reportAppStart(Context mContext) {
    }

}
