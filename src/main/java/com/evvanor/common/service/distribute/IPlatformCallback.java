/*
 * Lets a channel report back to the SDK core: login success or failure, initialization, order-ID
 * creation, payment completion and order notifications. PlatformCallbackImpl implements it. The
 * noticeOrder overload that takes IPayNotifyBack also passes back the result of sending the order.
 */
package com.evvanor.common.service.distribute;

import android.os.Handler;

import com.evvanor.common.model.QxOrder;
import com.evvanor.utils.httpdns.HttpsRequest;

import java.util.HashMap;

import org.json.JSONObject;

public interface IPlatformCallback {

    void onLoginSuccess(String sdkChannelId, String userName, JSONObject jsonObject, String expand, Handler handler);

    void onLoginFail(int statusCode);

    //渠道初始化成功回调
    void onInit(String chandId, HashMap<String, String> dataMap);

    //获取到订单ID后通知sdk主体，传入渠道对象获取json数据
    void getOrderId(JSONObject channelJson, QxOrder info, HttpsRequest.ResultInfoCallBack resultInfoCallBack);

    //充值完成
    void onPayFinish(int statusCode, QxOrder info);

    //墙带有intent跳转的情况
    void noticeOrder(JSONObject intent);

    //墙带有intent跳转的情况
    void noticeOrder(JSONObject intent, IPayNotifyBack back);
}
