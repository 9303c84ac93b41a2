/*
 * Routes channel events into the SDK core. On login success, the channel user is stored through
 * PlatformCallbackImplUtil and then checked with the backend. Login failures and payment results
 * go to the game's QxSDKListener. Order notifications are sent to the backend on a new thread, and
 * order-ID requests go through ApiClient. Every callback uses the activity, listener and channel
 * passed to the constructor.
 */
package com.evvanor.common.service.distribute.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.advert.AdvertSdkObserverImpl;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IPayNotifyBack;
import com.evvanor.common.service.distribute.IPlatformCallback;
import com.evvanor.common.service.pay.order.OrderManagerChannel;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class PlatformCallbackImpl implements IPlatformCallback {
    QxSDK.QxSDKListener mBack;
    Activity mActivity;
    IChannel mImpl;

    AdvertSdkObserverImpl mAdvertImpl;

    public PlatformCallbackImpl(Activity activity, QxSDK.QxSDKListener mBack, IChannel mImpl, AdvertSdkObserverImpl advertImpl) {
        mActivity = activity;
        this.mImpl = mImpl;
        this.mBack = mBack;
        this.mAdvertImpl = advertImpl;
    }

    /**
     * Channel initialization reports are accepted and ignored.
     */
    @Override
    public void onInit(String chandId, HashMap<String, String> dataMap) {

    }

    @Override
    public void onLoginSuccess(String sdkChannelId, String sdkChannelToken, JSONObject jsonObject, String expand, Handler handler) {
        LoggerUtil.d("实现类回调发送登录--");
        HashMap<String, String> dataMap = new HashMap<String, String>();
        PlatformCallbackImplUtil.putUserLoginInfo(mActivity, sdkChannelId, sdkChannelToken, jsonObject, dataMap);
        // A null expand is a normal login and "1" is a user switch; both set isChangeUser and run
        // verification. Any other value stops once the user info is stored, so no verification or
        // listener call follows.
        if (expand == null) {
            //重新登录
            QxUser.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, dataMap, handler, mBack, mImpl);
        } else if (expand.equals("1")) {
            QxUser.getInstance().isChangeUser = true;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, dataMap, handler, mBack, mImpl);
        }
    }


    @Override
    public void onPayFinish(int statusCode, QxOrder info) {
        PlatformCallbackImplUtil.showPayResult(statusCode, info, mBack);
    }

    @Override
    public void noticeOrder(final JSONObject jsonObject) {
        if (jsonObject == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                // Looper.prepare gives this worker thread a message queue before sendOrder runs.
                // Looper.loop then blocks, so the thread keeps running until its looper is quit.
                Looper.prepare();
                OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), jsonObject);
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void noticeOrder(final JSONObject jsonObject, final IPayNotifyBack back) {
        if (jsonObject == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                Looper.prepare();
                //发送订单
                int result = OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), jsonObject);
                // back is called on this worker thread, not the UI thread, with whatever sendOrder
                // returned.
                back.getNotifyResult(result);
                Looper.loop();
            }
        }).start();
    }

    /**
     * 获取订单号
     *
     * @param info
     */
    @Override
    public void getOrderId(JSONObject channelJson, QxOrder info, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        ApiClient.getInstance(mActivity).orderCreate(info, channelJson, resultInfoCallBack);
    }

    @Override
    public void onLoginFail(int statusCode) {
        PlatformCallbackImplUtil.ShowLoginFail(mActivity, mBack, statusCode);
    }
}
