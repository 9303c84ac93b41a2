/*
 * Forwards SDK events to the TalkingData AppCpa SDK, and for register and payment also posts a CPA
 * report to the server. One lazily made instance handles each reportAdvertEvent call. A switch
 * picks the TalkingDataAppCpa call for each AdvertStatusEnum and ignores events with no case.
 * SDK_INIT takes the app id and channel id from gowanConfig.properties. SDK_LOGIN stores the user
 * in mUserId, which SDK_PAY_FINISH later sends to onPay, so a payment before any login passes
 * null.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TalkingDataAdvertApi implements AdvertSdkObserver {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static TalkingDataAdvertApi advertImpl;

    private TalkingDataAdvertApi(){

    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static TalkingDataAdvertApi getInstance(){
        if (advertImpl == null){
            advertImpl = new TalkingDataAdvertApi();
        }
        return advertImpl ;
    }

    /**
     * The user logged in last, set at SDK_LOGIN and passed to onPay.
     */
    String mUserId;

    /**
     * Runs the server reports for register and payment. Each task ends in Looper.loop, which
     * blocks, so each report keeps a pool thread.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();
    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum eventType, Object data) {
        switch (eventType){
            case SDK_INIT:
                LoggerUtil.d("TD广告初始化");
                try {
                    // 从配置文件中读取数据
                    Properties properties = new Properties();
                    // Only an IOException from this load is caught; other failures in this block
                    // are not.
                    properties.load(context.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
                    String string = properties.getProperty("gowan_advert_params");
                    // Skips init when the entry is missing, empty or the literal text "null".
                    if (!TextUtils.isEmpty(string) && !string.equals("null")) {
                        // The value must hold "appid,channelId". Without a comma, splitParams has
                        // one item, and reading index 1 throws ArrayIndexOutOfBoundsException,
                        // which the catch below does not handle.
                        String[] splitParams = string.split(",");
                        String advertAppid = splitParams[0];
                        String advertChannelId = splitParams[1];
                        Log.d("gowan", "Gowan TD参数："+" advertAppid:"+advertAppid+" advertChannelId:"+advertChannelId);
                        TalkingDataAppCpa.init(context,advertAppid,advertChannelId);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
                break;
            case SDK_REGISTER:
                // TalkingData gets the bare userId, as ReYun does.
                TalkingDataAppCpa.onRegister(QxUser.getInstance().userId);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the pool thread a message queue; loop at the end runs it and
                        // blocks.
                        Looper.prepare();
                        // 在这里执行CPA广告上报
                        final HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("type", "register");
                        // platform_type "td" tells the server this report came from the
                        // TalkingData observer.
                        dataMap.put("platform_type", "td");
                        dataMap.put("empower", "1");
                        ApiClient.getInstance(context).advertData(dataMap, new HttpsRequest.ResultInfoCallBack() {
                            @Override
                            public void onFinish(ResultInfo reportRequest) {
                                // Only code 0 is logged; other results are dropped.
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
                // Stored before onLogin so that a later SDK_PAY_FINISH sends this id.
                mUserId = QxUser.getInstance().userId;
                TalkingDataAppCpa.onLogin(QxUser.getInstance().userId);
                break;
            case SDK_PAY_FINISH:
                // data must be the paid order as a JSONObject. It is final so the report task
                // below can read it.
                final JSONObject jsonObject = (JSONObject) data;
                // A missing order_id becomes the string "null" through opt()+"", and a missing
                // amount defaults to 100. The amount is passed as given, unlike ReYun, which
                // divides it by 100.
                TalkingDataAppCpa.onPay(mUserId,jsonObject.opt("order_id")+"",jsonObject.optInt("amount",100), "CNY", "mi");
                LoggerUtil.d("TD广告上报充值成功");

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        final HashMap<String, String> dataMap = new HashMap<>();
                        // user_id here is read from the order JSON, not from mUserId.
                        dataMap.put("user_id", jsonObject.opt("user_id")+"");
                        dataMap.put("type", "purchase");
                        dataMap.put("platform_type", "td");
                        // Same default of 100 as the onPay call, so both reports carry the same
                        // amount.
                        dataMap.put("order_amount", jsonObject.optInt("amount",100)+"");
                        dataMap.put("order_id", jsonObject.opt("order_id")+"");
                        dataMap.put("empower", "1");
                        ApiClient.getInstance(context).advertData(dataMap, new HttpsRequest.ResultInfoCallBack() {
                            @Override
                            public void onFinish(ResultInfo reportRequest) {
                                if (reportRequest.code == 0) {
                                    Log.d("gowan", "充值广告上报");
                                }
                            }
                        });
                        Looper.loop();
                    }
                });

                break;
            case GAME_CREATE_ROLE:
                // data must be a QxRoleData; only its role id reaches TalkingData.
                QxRoleData roleInfo = (QxRoleData) data;
                TalkingDataAppCpa.onCreateRole(roleInfo.getRoleId());
                LoggerUtil.d("TD广告上报创角");
                break;
        }
    }
}
