/*
 * Keeps, in one lazily created instance, the latest order and channel given to saveOrderInfo, and
 * can write or read a single JSON advert record in its own preferences file. A static timer shared
 * by all callers can be stopped with cancelOrder. The Context from the first getInstance call is
 * the one used for every later preferences access.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvanor.common.model.QxOrder;
import com.evvanor.utils.futils.LoggerUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @Desc: 广告订单信息管理
 */
@Deprecated
public class AdvertOrderManager {

    private static final String SAVE_ID = "gowan_adver_order";
    private Context mContext;
    private String chandID;
    private static final String SAVE_ADVERT_ID = "advert";
    private QxOrder mCommonSdkChargeInfo;

    private static TimerTask task;
    private static Timer timer;
    private ExecutorService executorService;

    private static AdvertOrderManager orderManager;

    /**
     * Only the first call's Context is stored; contexts passed on later calls are ignored.
     */
    public static AdvertOrderManager getInstance(Context context) {
        if (orderManager == null) {
            orderManager = new AdvertOrderManager(context);
        }
        return orderManager;
    }

    private AdvertOrderManager(Context context) {
        this.mContext = context;
        executorService = Executors.newCachedThreadPool();
    }

    public void saveOrderInfo(QxOrder order, String channel) {
        // Reads the amount for the log, so a null order throws here before anything is stored.
        LoggerUtil.d("保存订单信息" + order.getAmount());
        mCommonSdkChargeInfo = order;
        chandID = channel;
    }

    private void saveAdvertOrder(JSONObject advert) {
        SharedPreferences preferences = mContext.getSharedPreferences(SAVE_ID,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SAVE_ADVERT_ID, advert.toString());
        // commit() writes synchronously on the calling thread, unlike apply(), and its result is
        // not checked.
        editor.commit();
    }

    private String getAdvertOrder() {
        SharedPreferences preferences = mContext.getSharedPreferences(SAVE_ID,
                Context.MODE_PRIVATE);
        // Yields an empty string when no record has been saved.
        String advert = preferences.getString(SAVE_ADVERT_ID, "");
        return advert;
    }

    public void cancelOrder() {
        // Cancels and clears the static timer, so a second call does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
