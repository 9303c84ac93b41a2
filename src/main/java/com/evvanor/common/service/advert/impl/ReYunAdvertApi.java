/*
 * Forwards the SDK's lifecycle and payment events to the ReYun tracking SDK. A single lazily made
 * instance takes each reportAdvertEvent call, and a switch maps the AdvertStatusEnum to one
 * Tracking call; events with no case are ignored. SDK_INIT reads the app key from
 * gowanConfig.properties on the classpath. SDK_REGISTER also posts a register report to the server
 * on a pool thread. SDK_CREATE_ORDER keeps the order in mChargeInfo. Register and login send
 * QxUser's current userId, so it must be set before those events.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReYunAdvertApi implements AdvertSdkObserver {

    /**
     * Shared instance, created on the first getInstance call and kept from then on.
     */
    private static ReYunAdvertApi advertImpl;

    /**
     * Tag passed to every LoggerUtil call in this class.
     */
    private String TAG = "gowan";

    private ReYunAdvertApi(){

    }

    /**
     * Creates the instance on first use and returns the same one on every later call.
     */
    public static ReYunAdvertApi getInstance(){
        if (advertImpl == null){
            advertImpl = new ReYunAdvertApi();
        }
        return advertImpl ;
    }

    /**
     * The order made last, set on SDK_CREATE_ORDER.
     */
    QxOrder mChargeInfo;
    /**
     * Cached pool that runs the register report. Each task ends in Looper.loop, which blocks, so
     * every report keeps its own pool thread.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();
    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum eventType, Object data) {
        switch (eventType){
            case SDK_INIT:
                Properties properties = new Properties();
                try {
                    // An IOException is only printed. That leaves properties empty, so the
                    // gowan_advert_params check below ends init without a ReYun call.
                    properties.load(context.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
                }catch (IOException e){
                    e.printStackTrace();
                }
                // Prints each configured key=value pair to standard output before the key is read.
                Enumeration en = properties.propertyNames();
                while (en.hasMoreElements()){
                    String key = (String) en.nextElement();
                    String property = properties.getProperty(key);
                    System.out.println(key+"="+property);
                }
                // Without a gowan_advert_params entry this is null and the ReYun init is skipped.
                String tap_params = properties.getProperty("gowan_advert_params");
                if (tap_params == null) {
                    LoggerUtil.d(TAG, "gowan_advert_params not configured");
                    break;
                }
                // Only the part before the first comma is the ReYun key, so a value like "k1,c1"
                // becomes "k1". A value without a comma is used whole.
                if (tap_params.contains(",")){
                    String[] tap_params_split = tap_params.split(",");
                    tap_params = tap_params_split[0];
                }
                //调用SDK初始化方法
                Tracking.initWithKeyAndChannelId(context.getApplicationContext(), tap_params, "_default_");
                ReYunConst.DebugMode = false; //SDK 打印烙印信息和异常日志开关
                break;

            case SDK_REGISTER:
                final JSONObject dataInfo = new JSONObject();
                try {
                    dataInfo.put("userId", QxUser.getInstance().userId+"_"+ConfigJsonCatchUtil.getQxGameId(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //用户注册成功,参数需要用户唯一标识
                Tracking.setRegisterWithAccountID(QxUser.getInstance().userId);
                LoggerUtil.d(TAG,"热云设置SDk注册");
                // The server report runs on a pool thread, so the network call is off the caller's
                // thread.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the pool thread a message queue, which a Handler made on this
                        // thread needs; loop at the end then runs that queue.
                        Looper.prepare();
                        // 在这里执行CPA广告上报
                        final HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("type", "register");
                        // platform_type "ry" marks the report as ReYun's; the TalkingData observer
                        // sends "td" in the same map.
                        dataMap.put("platform_type", "ry");
                        dataMap.put("empower", "1");
                        ApiClient.getInstance(context).advertData(dataMap, new HttpsRequest.ResultInfoCallBack() {
                            @Override
                            public void onFinish(ResultInfo reportRequest) {
                                // Only a code of 0 is logged; any other result is dropped with no
                                // retry.
                                if (reportRequest.code == 0) {
                                    Log.d("gowan", "注册广告上报");
                                }
                            }
                        });
                        Looper.loop();
                    }
                });

                break;
            case SDK_LOGIN:
                //用户登录成功,参数需要用户唯一标识
                Tracking.setLoginSuccessBusiness(QxUser.getInstance().userId);
                LoggerUtil.d(TAG,"热云设置SDk登录");
                break;

            case SDK_CREATE_ORDER:
                // data must be a QxOrder for this event, or the cast throws ClassCastException.
                mChargeInfo = (QxOrder) data;
                Tracking.setOrder(mChargeInfo.getOrderId(),
                        "CNY",
                        mChargeInfo.getAmount() /100);
                LoggerUtil.d(TAG,"热云设置充值数据");

                break;

            case SDK_PAY_FINISH:
                // The paid order comes with the event (from the pay pool, maybe of an earlier run).
                JSONObject paidOrder = (JSONObject) data;
                // optString gives "" for a missing order_id, and optInt gives 0 for a missing
                // amount. The int division drops the remainder, so 1999 becomes 19.
                Tracking.setPayment(paidOrder.optString("order_id"),
                        "phone","CNY",
                        paidOrder.optInt("amount") /100);
                LoggerUtil.d(TAG,"热云设置充值成功");
                break;
            case GAME_CREATE_ROLE:
                // Role creation goes to ReYun as the custom event "event_1"; the role data is not
                // used.
                Tracking.setEvent("event_1");
                LoggerUtil.d(TAG,"热云设置创角成功");
                break;
            case ON_DESTROY: //游戏退出

                LoggerUtil.d(TAG,"热云退出");

                // Ends the ReYun session when the game reports ON_DESTROY.
                Tracking.exitSdk();
                break;
        }
    }

}
