/*
 * Drives the ByteDance AppLog (Toutiao) SDK and confirms register and payment reports with the
 * server. SDK_INIT picks the app id and channel, configures AppLog, and adds an oaid observer and
 * an event observer. Register and payment first ask the server through BaseAdvert's inquiry
 * requests, and the answer is stored in registerMap or payMap. When its report flag is true, a
 * register event goes to AppLog, or the paid order is kept in GravityEngineManager for
 * toutiaoPayReport. When AppLog later reports a register or purchase event, onEventV3 marks the
 * stored map as confirmed and posts it with apiReportRequest. mContext, isRepeat and the two maps
 * carry state between these callbacks.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IEventObserver;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.inner.gravityEngineReport.GravityEngineManager;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.OaidUtil;
import com.evvanor.utils.futils.LoggerUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TouTiaoAdvertApi extends BaseAdvert implements AdvertSdkObserver {

    /**
     * Shared instance, made on the first getInstance call.
     */
    private static TouTiaoAdvertApi advertImpl;
    /**
     * Set at the end of SDK_INIT even when appid or channel is empty and AppLog.init did not run.
     * It only gates onResume and onPause.
     */
    private boolean sdkInit = false;
    /**
     * Replaced by the context of every event, so the callbacks and onEventV3 use the most recent
     * one.
     */
    private Context mContext;
    /**
     * Starts empty; SDK_INIT sets it from HumeSDK or ReadFromIdApi.
     */
    String channel = "";
    String appid;
    /**
     * Whether the register or pay being confirmed is a replay from the cache: set in their
     * inquiry callbacks, read when AppLog's event comes to onEventV3.
     */
    boolean isRepeat = false;

    private IOaidObserver.Oaid moaid;
    /**
     * Server answer for the latest pay inquiry; a null answer leaves the previous map in place.
     */
    private HashMap<String, Object> payMap;
    /**
     * Server answer for the latest register inquiry, read by onEventV3.
     */
    private HashMap<String, Object> registerMap;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static TouTiaoAdvertApi getInstance(){
        if (advertImpl == null){
            advertImpl = new TouTiaoAdvertApi();
        }
        return advertImpl ;
    }

    /**
     * Counts onOaidLoaded calls; only the first one stores the oaid in OaidUtil.
     */
    int oaidCallCount = 0;
    ExecutorService executorService = Executors.newCachedThreadPool();
    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum eventType, Object data) {
        // Set before the switch, so every case and every callback started here sees this context.
        mContext = context;
        switch (eventType){
            case SDK_INIT:
                appid = ConfigJsonCatchUtil.getToutiaoAppId(context);
                LoggerUtil.d("client--获取到的appid:" + appid);

                // Asks HumeSDK for the package channel first.
                channel = HumeSDK.getChannel(context);
                LoggerUtil.d("client--获取到头条提供的包id:" + channel,"qxyx_event");
                // A channel that is empty or has any non-digit, such as "ab12", is replaced by
                // ReadFromIdApi's from id.
                if (TextUtils.isEmpty(channel) || !TextUtils.isDigitsOnly(channel)){
                    channel = ReadFromIdApi.getRealFromId(context);
                }
                // Published so other code, and the gravity engine below, use the same channel.
                ReadFromIdApi.localPId = channel;
                // AppLog is set up only when both the app id and the channel are non-empty.
                if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(channel)) {
                    AppLog.setOaidObserver(new IOaidObserver() {
                        @Override
                        public void onOaidLoaded(Oaid oaid) {
                            LoggerUtil.d("QxTeaLog toutiao getoaid:" + oaid.id);
                            // 获取一次oaid即可
                            if (oaidCallCount == 0){
                                OaidUtil.getInstance().setTouTiaoOaid(oaid.id);
                            }
                            oaidCallCount ++;

                            LoggerUtil.d("getDid:" + AppLog.getDid());
                        }
                    });
                    Log.d("QxTeaLog", "Gowan 头条参数："+" channel:"+channel+" appid:"+appid);
                    InitConfig config = new InitConfig(appid, channel);
                    config.setUriConfig(0);
                    config.setAutoStart(true);// 如果需要延迟启动请设置为 false ，例如需要设置 ab 参数后进行 start
                    config.setEnablePlay(true);
                    config.setAutoTrackEnabled(true); //无埋点事件
                    config.setLogEnable(true); // 打印日志，如果希望线上环境屏蔽日志，可以设置为 false
                    AppLog.setEncryptAndCompress(false);
                    config.setLogger(new ILogger() { //自定义 Logger
                        @Override
                        public void log(String msg, Throwable throwable) {
                            Log.d("QxTeaLog","msg:"+msg+"| throwable: "+throwable);
                        }
                    });
                    AppLog.init(context,config);
                    LoggerUtil.d("client--头条初始化完成，当前包id："+ ReadFromIdApi.localPId,"qxyx_event");

                    // When the gravity engine is enabled in the config, it gets the same channel
                    // id. It is looked up with SDKManager.mActivity, not this context.
                    if(ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)){
                        //引力引擎设置渠道id
                        GravityEngineManager.getInstance(SDKManager.mActivity).setChannel(ReadFromIdApi.localPId);
                        LoggerUtil.d("GravityEngineManager---getChannel:"+GravityEngineManager.getInstance(SDKManager.mActivity).getChannel());
                    }

                    AppLog.addEventObserver(new IEventObserver() {
                        @Override
                        public void onEvent(String category, String tag, String label, long value, long extValue, String extra_json) {
                            //监听 onEventV1、onEventV2、onEventV3 接口追踪事件
                            LoggerUtil.d("qxtoutiao onEvent:" + category+","+
                                    tag+","+
                                    label+","+
                                    value+","+
                                    extValue+","+
                                    extra_json);
                        }

                        @Override
                        public void onEventV3(String event, JSONObject params) {
                            //监听 onEventV1、onEventV2、onEventV3 接口追踪事件
                            LoggerUtil.d("qxtoutiao onEventV3:" + event+","+params.toString());
                            // The local copy starts from the value the inquiry callback set; an
                            // isRepeat key in the event params overrides it.
                            boolean isRepeat = TouTiaoAdvertApi.this.isRepeat;
                            if (params.has("isRepeat")){
                                isRepeat = params.optBoolean("isRepeat");
                            }
                            // registerMap and payMap are filled by the server inquiry callbacks:
                            // an event before its inquiry has nothing to confirm.
                            if (event.equals("register") && registerMap != null){
                                // Marks the stored map as confirmed by the ad platform and
                                // attaches the event params as the receipt. The map is not
                                // cleared, so a later register event posts it again.
                                registerMap.put("ad_platform_confirm",true);
                                registerMap.put("ad_platform_receipt",params.toString());
                                apiReportRequest(mContext,"register",isRepeat,registerMap);

                            };
                            if (event.equals("purchase") && payMap != null){

                                // Same confirmation for purchases, posted under the "pay" type.
                                payMap.put("ad_platform_confirm",true);
                                payMap.put("ad_platform_receipt",params.toString());
                                apiReportRequest(mContext,"pay",isRepeat,payMap);

                            };
                        }
                    });
                }
                sdkInit = true;
                break;
            case ON_RESUME:
                // AppLog lifecycle calls are skipped until SDK_INIT has run.
                if (sdkInit){
                    AppLog.onResume(context);
                }
                break;
            case ON_PAUSE:
                if (sdkInit){
                    AppLog.onPause(context);
                }
                break;
            case SDK_LOGIN:
                // Clears the old id, then sets "<gameId>_<userId>"; for example, game id 7 and
                // user 42 give "7_42".
                AppLog.setUserUniqueID(null);
                AppLog.setUserUniqueID(ConfigJsonCatchUtil.getQxGameId(mContext)+"_"+QxUser.getInstance().userId);
                break;
            case SDK_REGISTER:
                LoggerUtil.d("QxTeaLog-toutiao-SDK_REGISTER");
                // Asks the server whether this register should be reported; the rest of the work
                // happens in the callback.
                apiRegisterInqueryRequest(mContext,data, new Callback1() {
                    @Override
                    public void onCallBack(Object response) {
                        // A null answer ends the callback, and registerMap keeps its previous
                        // value.
                        if (response == null){
                            return;
                        }
                        registerMap = (HashMap<String, Object>) response;

                        // The answer must hold a Boolean "report"; a missing key throws
                        // NullPointerException on unboxing.
                        if ((boolean)registerMap.get("report")){
                            // isRepeat is reset, then taken from the data's isRepeat key when data
                            // is a JSONObject. This happens before the register event goes out, so
                            // onEventV3 can read it.
                            isRepeat = false;
                            if (data != null && data instanceof JSONObject){
                                JSONObject jsonObject = (JSONObject) data;
                                if (jsonObject.has("isRepeat")){
                                    isRepeat = jsonObject.optBoolean("isRepeat");
                                }
                            }
                            //sdk自己上报头条注册
                            GameReportHelper.onEventRegister("sdk", true);
                            LogReportUtil.getInstance().addLog("advert_report","toutiao_register","");
                            Log.d("QxTeaLog", "sdk上报头条注册");
                        }

                    }
                });

                // Same id reset as SDK_LOGIN, done here without waiting for the inquiry answer.
                AppLog.setUserUniqueID(null);
                AppLog.setUserUniqueID(ConfigJsonCatchUtil.getQxGameId(mContext)+"_"+QxUser.getInstance().userId);
                break;
            case SDK_PAY_FINISH:
                // Asks the server whether this payment should be reported; no purchase event is
                // sent here.
                apiPayInqueryRequest(mContext, data, new Callback1() {
                    @Override
                    public void onCallBack(Object response) {
                        if (response == null){
                            return;
                        }

                        payMap = (HashMap<String, Object>) response;
                        //sdk是否进行上报,如果为false表示不需要上报，为true表示需要上报
                        boolean isPayReport = (boolean) payMap.get("report");
                        if (isPayReport){
                            // order_amount must be an Integer in the answer, or the cast throws.
                            int orderAmount = (int) payMap.get("order_amount");
                            // data must be the paid order as a JSONObject.
                            JSONObject jsonObject = (JSONObject) data;
                            if(ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)){
                                // Keeps the order and amount in GravityEngineManager, where
                                // toutiaoPayReport reads them back.
                                GravityEngineManager.getInstance(SDKManager.mActivity).setDataReport(jsonObject);
                                GravityEngineManager.getInstance(SDKManager.mActivity).setOrderAmountReport(orderAmount);
                            }

                            LogReportUtil.getInstance().addLog("advert_report","toutiao_pay",jsonObject);

                            LoggerUtil.d("头条充值上报成功");

                            // isRepeat for the coming purchase event is false unless the order
                            // JSON says otherwise.
                            isRepeat = false;
                            if (jsonObject.has("isRepeat")){
                                isRepeat = jsonObject.optBoolean("isRepeat");
                            }
                        }

                    }
                });

                break;
        }
    }

    //头条充值事件上报
    public void toutiaoPayReport(){
        LoggerUtil.d("引力引擎演练模式-头条充值上报");
        LoggerUtil.d("引力引擎演练模式-头条充值上报-dataReport："+GravityEngineManager.getInstance(SDKManager.mActivity).getDataReport());
        LoggerUtil.d("引力引擎演练模式-头条充值上报-orderAmountReport："+GravityEngineManager.getInstance(SDKManager.mActivity).getOrderAmountReport());
        LoggerUtil.d("引力引擎演练模式-头条充值上报-postbackValue："+GravityEngineManager.getInstance(SDKManager.mActivity).getPostbackValue());
        JSONObject dataReport = GravityEngineManager.getInstance(SDKManager.mActivity).getDataReport();
        int orderAmountReport = GravityEngineManager.getInstance(SDKManager.mActivity).getOrderAmountReport();
        //PostbackValue以分为单位，换算为元
        int postbackValue = GravityEngineManager.getInstance(SDKManager.mActivity).getPostbackValue();
        // Integer division drops the remainder: a postback value of 1999 gives 19.
        int realPayFee = postbackValue/100;

        // Keys missing from the stored order fall back to the defaults given, such as one item,
        // currency CNY and success true.
        GameReportHelper.onEventPurchase(
                dataReport.optString("content_type",""),
                dataReport.optString("body","元宝"),
                dataReport.optString("content_id",""),
                dataReport.optInt("content_num",1),
                dataReport.optString("pay_type","sdk"),
                dataReport.optString("currency","CNY"),
                dataReport.optBoolean("is_success",true),
                realPayFee);
    }


}
