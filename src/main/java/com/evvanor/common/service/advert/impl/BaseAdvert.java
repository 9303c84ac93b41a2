/*
 * Keeps advertising conversion events in named string maps that are loaded and saved through
 * AdvertEventUtil. Each register or pay event passes through a server inquiry, and a key already
 * reported or already in flight is not queried again. A key starts in a READY_TO_QUERY pool
 * written with setCacheEvent, is marked in a QUERYING pool while the inquiry runs, and on a
 * response ends in a SUCCESS_REPORTED pool stamped with a time in seconds, which pruning later
 * expires. checkCacheEvent replays ready entries through the advert observer. Subclasses get the
 * inquiry verdict through a Callback1 and then call apiReportRequest.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.text.TextUtils;

import com.evvanor.common.LocalConfig;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.service.advert.AdvertSdkObserverImpl;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdvert {

    //订单查询的事件有关
    public static final String READY_TO_QUERY_REGISTER = "ready_to_query_ids_register";
    public static final String READY_TO_QUERY_PAY = "ready_to_query_ids_pay";
    /**
     * The QUERYING pool names are private, so only the two inquiry methods below set and clear
     * in-flight marks. The ready and success pool names are public so that callers can write or
     * check them.
     */
    private static final String QUERYING_REGISTER = "querying_ids_register";
    private static final String QUERYING_PAY = "querying_ids_pay";
    /**
     * Success pools map a key to a JSON object holding only JSON_TIME_KEY. The presence of a key
     * in a success pool is what makes the inquiry methods drop a later duplicate and delete its
     * ready entry.
     */
    public static final String SUCCESS_REPORTED_REGISTER = "success_reported_ids_register";
    public static final String SUCCESS_REPORTED_PAY = "success_reported_ids_pay";

    //上报的类型
    public static final String EVENT_TYPE_ACTIVATION = "activation";
    public static final String EVENT_TYPE_REGISTER = "register";
    public static final String EVENT_TYPE_LOGIN = "login";
    public static final String EVENT_TYPE_PAY = "pay";

    //事件参数
    public static final String JSON_REGISTER_UUID_KEY = "register_uuid";
    /**
     * Holds epoch seconds (currentTimeMillis / 1000), which the three-day pruning compares against
     * the current time.
     */
    public static final String JSON_TIME_KEY = "time";
    /**
     * Set to true on events replayed by checkCacheEvent, so that reporters can pass it on to
     * apiReportRequest as a repeat flag.
     */
    public static final String JSON_REPEAT_KEY = "isRepeat";

    /**
     * Drops entries older than three days from the given pool and saves the pool only when at
     * least one key was removed. It works on pools whose values carry JSON_TIME_KEY, as the
     * success pools written by the inquiry methods do. The scan runs inside a Runnable handed to
     * AdvertEventUtil.submitTask.
     */
    public static void checkSuccessCacheAndDeleteOldEvent(
            final Context mContext, final String poolName) {
        AdvertEventUtil.submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // An empty pool skips all work, including the save.
                        Map<String, String> map = AdvertEventUtil.loadMap(mContext, poolName);
                        // Keys are collected first and removed after the loop, because removing
                        // from the map while iterating its keySet can fail with
                        // ConcurrentModificationException.
                        List<String> clearKey = new ArrayList<String>();
                        if (map.size() > 0) {
                            for (String uuid : map.keySet()) {
                                JSONObject dataJson = null;
                                try {
                                    // A value that does not parse is skipped by the catch below,
                                    // so that entry is kept.
                                    dataJson = new JSONObject(map.get(uuid));
                                    //保存时间超过3天则删除这条记录
                                    if (((System.currentTimeMillis() / 1000)
                                            - dataJson.optLong(JSON_TIME_KEY)) > (3 * 24 * 3600)) {
                                        // Example: saved at time 1000 and now 260201 gives 259201,
                                        // which is greater than 259200 (3*24*3600), so the key is
                                        // removed. A value without a time reads as 0 through
                                        // optLong, so it is past the limit for any current clock.
                                        clearKey.add(uuid);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (clearKey.size() > 0) {
                                for (String key : clearKey) {
                                    map.remove(key);
                                }
                                // The log receives the remaining map, not the removed keys.
                                AdvertEventUtil.saveMap(mContext, poolName, map);
                                LogReportUtil.getInstance()
                                        .addLog(
                                                "play_session",
                                                "check_success_cache_and_delete_old_event",
                                                map);
                            }
                        }
                    }
                });
    }

    /**
     * Replays each entry of a READY_TO_QUERY pool on a copy marked with JSON_REPEAT_KEY true; for
     * any other pool name the entries are loaded but nothing is sent. Entries are not removed from
     * the ready pool on this path, so they stay until an inquiry path or a failed order check
     * deletes them.
     */
    public static void checkCacheEvent(final Context mContext, final String poolName) {
        AdvertEventUtil.submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtil.d("checkCacheEvent 6000 poolName:" + poolName);
                        Map<String, String> map = AdvertEventUtil.loadMap(mContext, poolName);
                        List<String> clearKey = new ArrayList<String>();
                        if (map.size() > 0) {
                            for (String uuid : map.keySet()) {
                                LoggerUtil.d(
                                        "checkCacheEvent poolName:" + poolName + " event key:" + uuid);
                                // A register entry goes straight to AdvertSdkObserverImpl as
                                // SDK_REGISTER, with no order check first.
                                if (poolName.equals(READY_TO_QUERY_REGISTER)) {
                                    try {
                                        // The stored string is parsed afresh, so the repeat flag
                                        // goes onto a copy and the pool value itself never gains
                                        // an isRepeat field.
                                        JSONObject repeatData = new JSONObject(map.get(uuid));
                                        repeatData.put(JSON_REPEAT_KEY, true);
                                        LogReportUtil.getInstance()
                                                .addLog(
                                                        "play_session",
                                                        "check_cache_event_ready_to_query_ids_register",
                                                        repeatData);
                                        AdvertSdkObserverImpl.getInstance(mContext)
                                                .notifyAdvertReport(
                                                        mContext,
                                                        AdvertStatusEnum.SDK_REGISTER,
                                                        repeatData);
                                        clearKey.remove(uuid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A pay entry is first confirmed with the order-state API, and
                                // only that callback decides whether the observer hears about the
                                // order.
                                if (poolName.equals(READY_TO_QUERY_PAY)) {
                                    try {
                                        final JSONObject queryData = new JSONObject(map.get(uuid));
                                        queryData.put(JSON_REPEAT_KEY, true);
                                        // checkOrderState answers asynchronously, so onFinish
                                        // removes a failed order from the pool itself instead of
                                        // going through clearKey.
                                        ApiClient.getInstance(mContext)
                                                .checkOrderState(
                                                        queryData,
                                                        new HttpsRequest.ResultInfoCallBack() {
                                                            @Override
                                                            public void onFinish(ResultInfo resultInfo) {
                                                                // A null result leaves the entry in the pool, so the
                                                                // next checkCacheEvent call tries it again.
                                                                if (resultInfo == null) {
                                                                    return;
                                                                }
                                                                JSONObject orderData = null;
                                                                try {
                                                                    orderData = new JSONObject(resultInfo.data);
                                                                    String payStateCode =
                                                                            orderData.optString("status");
                                                                    LogReportUtil.getInstance()
                                                                            .addLog(
                                                                                    "play_session",
                                                                                    "api_check_order_state",
                                                                                    orderData);
                                                                    LoggerUtil.d("payStateCode：" + payStateCode);
                                                                    // When LocalConfig.testAd is set, the success branch
                                                                    // is taken whatever the status is.
                                                                    if (payStateCode.equals("1") || LocalConfig.testAd) { // 1表示支付成功
                                                                        LoggerUtil.d("查询回调-支付成功");
                                                                        LogReportUtil.getInstance()
                                                                                .addLog(
                                                                                        "play_session",
                                                                                        "api_check_order_state_success",
                                                                                        queryData);
                                                                        // queryData, which carries JSON_REPEAT_KEY true,
                                                                        // reaches the observer as SDK_PAY_FINISH.
                                                                        AdvertSdkObserverImpl.getInstance(mContext)
                                                                                .notifyAdvertReport(
                                                                                        mContext,
                                                                                        AdvertStatusEnum.SDK_PAY_FINISH,
                                                                                        queryData);
                                                                        clearKey.remove(uuid);
                                                                    } else {
                                                                        LoggerUtil.d("查询回调-支付失败");
                                                                        // A failed order is removed from the pay pool and is
                                                                        // not retried.
                                                                        deleteCacheEvent(mContext, uuid, poolName);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (clearKey.size() > 0) {
                            for (String key : clearKey) {
                                map.remove(key);
                            }
                            AdvertEventUtil.saveMap(mContext, poolName, map);
                        }
                    }
                });
    }

    /**
     * Load, modify and save: any existing value for key is replaced, and the whole pool is written
     * back.
     */
    public static void setCacheEvent(
            Context mContext, String key, String value, String poolName) {
        LoggerUtil.d("setCacheEvent poolName:" + poolName + " event key:" + key);
        Map<String, String> map = AdvertEventUtil.loadMap(mContext, poolName);
        map.put(key, value);
        AdvertEventUtil.saveMap(mContext, poolName, map);
    }

    /**
     * Removes key if it is present. The pool is saved in either case, so a missing key still costs
     * a write.
     */
    public static void deleteCacheEvent(Context mContext, String key, String poolName) {
        LoggerUtil.d("finishCacheEvent poolName:" + poolName + " event key:" + key);
        Map<String, String> map = AdvertEventUtil.loadMap(mContext, poolName);
        if (map.containsKey(key)) {
            map.remove(key);
        }
        AdvertEventUtil.saveMap(mContext, poolName, map);
    }

    /**
     * Logs the inquiry result map and forwards it to the conversion-report API. futuresId is the
     * event type ("register" or "pay" in the shown callers), and the boolean travels unchanged.
     * GDTAdvertApi passes its repeat flag here, so a replayed register is logged under
     * "register_repeat_true".
     */
    public void apiReportRequest(
            final Context mContext,
            final String futuresId,
            final boolean ad_platform_initial_report,
            final HashMap resultMap) {
        LogReportUtil.getInstance()
                .addLog(
                        "report_request",
                        futuresId + "_repeat_" + ad_platform_initial_report,
                        resultMap.toString());
        ApiClient.getInstance(mContext)
                .apiAdConvertReportRequest(futuresId, ad_platform_initial_report, resultMap);
    }

    /**
     * Runs the register dedup and inquiry inside an AdvertEventUtil task. data must be a non-null
     * JSONObject carrying register_uuid, or the cast or the optString call fails. callback1 gets
     * null when nothing should be reported: an empty uuid, a uuid already reported, a query
     * already in flight, or a bad response. Otherwise it gets a map with report and, when report
     * is true, rule_id and rule_track_id.
     */
    public void apiRegisterInqueryRequest(
            Context mContext, final Object data, final Callback1 callback1) {
        AdvertEventUtil.submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject queryData = (JSONObject) data;
                        final String uuidId = queryData.optString(JSON_REGISTER_UUID_KEY);
                        if (TextUtils.isEmpty(uuidId)) {
                            callback1.onCallBack(null);
                            return;
                        }
                        Map<String, String> success_map =
                                AdvertEventUtil.loadMap(mContext, SUCCESS_REPORTED_REGISTER);
                        // Dedup step one: a uuid in the success pool is final, so its leftover
                        // ready entry is deleted and no query is made.
                        if (success_map.containsKey(uuidId)) {
                            //已经存在不再查询,并删除准备阶段的事件
                            deleteCacheEvent(mContext, uuidId, READY_TO_QUERY_REGISTER);
                            callback1.onCallBack(null);
                            return;
                        }
                        Map<String, String> querying_map =
                                AdvertEventUtil.loadMap(mContext, QUERYING_REGISTER);
                        // Dedup step two: the uuid is marked as querying before the request goes
                        // out. A second trigger during the call is dropped.
                        if (querying_map.containsKey(uuidId)) {
                            //已经在正在查询列表中，不需要再查询一遍
                            callback1.onCallBack(null);
                            return;
                        }
                        // The whole payload is stored as the querying value, keyed by uuid.
                        querying_map.put(uuidId, data.toString());
                        AdvertEventUtil.saveMap(mContext, QUERYING_REGISTER, querying_map);
                        LoggerUtil.d(
                                "setCacheEvent poolName:" + QUERYING_REGISTER + " event key:" + uuidId);
                        LogReportUtil.getInstance()
                                .addLog(
                                        "inquery_request",
                                        "register_ready",
                                        queryData);
                        // The register inquiry passes null as its parameter map, whereas the pay
                        // inquiry sends order_id and order_amount.
                        ApiClient.getInstance(mContext)
                                .apiAdConvertInqueryRequest(
                                        EVENT_TYPE_REGISTER,
                                        null,
                                        new Callback1<String>() {
                                            @Override
                                            public void onCallBack(String param1) {
                                                FLoggerUtil.d("广告媒体注册查询结果：" + param1);
                                                JSONObject responseData = null;
                                                try {
                                                    responseData = new JSONObject(param1);
                                                    // A response without "data", or with JSON that fails
                                                    // to parse, clears the querying mark and callback1
                                                    // gets null.
                                                    if (responseData.has("data")) {
                                                        JSONObject resultData = responseData.optJSONObject("data");
                                                        final boolean qx_report_status = resultData.optBoolean("report");
                                                        final String rule_id = resultData.optString("rule_id");
                                                        final String rule_track_id =
                                                                resultData.optString("rule_track_id");
                                                        HashMap resultMap = new HashMap<String, String>();
                                                        // When report is false, only the flag is returned,
                                                        // so a receiver must check report before it reads
                                                        // the rule fields.
                                                        if (qx_report_status) {
                                                            resultMap.put("report", true);
                                                            resultMap.put("rule_id", rule_id);
                                                            resultMap.put("rule_track_id", rule_track_id);
                                                        } else {
                                                            resultMap.put("report", false);
                                                        }
                                                        // The success record holds only the time, which
                                                        // checkSuccessCacheAndDeleteOldEvent later uses to
                                                        // expire it after three days.
                                                        final JSONObject cacheJson = new JSONObject();
                                                        cacheJson.put(
                                                                JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                                                        // The uuid is recorded as reported even when report
                                                        // is false, so a negative verdict is also final and
                                                        // no later trigger queries it again. Because success
                                                        // is written before the querying mark is deleted,
                                                        // one of the two pools blocks the uuid at every
                                                        // moment between the calls.
                                                        setCacheEvent(mContext,
                                                                uuidId,
                                                                cacheJson.toString(),
                                                                SUCCESS_REPORTED_REGISTER);
                                                        deleteCacheEvent(mContext,
                                                                uuidId,
                                                                QUERYING_REGISTER);
                                                        deleteCacheEvent(mContext,
                                                                uuidId,
                                                                READY_TO_QUERY_REGISTER);//可以删除本地临时的注册缓存数据
                                                        LogReportUtil.getInstance()
                                                                .addLog(
                                                                        "inquery_result",
                                                                        "register_callback",
                                                                        queryData);
                                                        callback1.onCallBack(resultMap);
                                                    } else {
                                                        // Only the querying mark is cleared, so any ready
                                                        // entry stays in place and a later checkCacheEvent
                                                        // can replay it.
                                                        deleteCacheEvent(mContext, uuidId, QUERYING_REGISTER);
                                                        callback1.onCallBack(null);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    deleteCacheEvent(mContext, uuidId, QUERYING_REGISTER);
                                                    callback1.onCallBack(null);
                                                }
                                            }
                                        });
                    }
                });
    }

    /**
     * Follows the same flow as apiRegisterInqueryRequest but is keyed by order_id. The inquiry
     * sends order_id and the integer amount, which is 0 when missing because of optInt. When
     * report is true, the result map also carries order_id, the amount to report, and both the
     * original and the transformed amounts.
     */
    public void apiPayInqueryRequest(
            Context mContext, final Object data, final Callback1 callback1) {
        AdvertEventUtil.submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject queryData = (JSONObject) data;
                        HashMap<String, Object> queryOrderHashMap =
                                new HashMap<String, Object>();
                        final String orderId = queryData.optString("order_id");
                        queryOrderHashMap.put("order_id", orderId);
                        queryOrderHashMap.put("order_amount", queryData.optInt("amount"));
                        // An empty or absent order_id ends here with null, since it cannot key the
                        // pools.
                        if (TextUtils.isEmpty(orderId)) {
                            callback1.onCallBack(null);
                            return;
                        }
                        Map<String, String> success_map =
                                AdvertEventUtil.loadMap(mContext, SUCCESS_REPORTED_PAY);
                        if (success_map.containsKey(orderId)) {
                            //已经存在不再查询,并删除准备阶段的事件
                            deleteCacheEvent(mContext, orderId, READY_TO_QUERY_PAY);
                            callback1.onCallBack(null);
                            return;
                        }
                        Map<String, String> querying_map =
                                AdvertEventUtil.loadMap(mContext, QUERYING_PAY);
                        if (querying_map.containsKey(orderId)) {
                            //已经在正在查询列表中，不需要再查询一遍
                            callback1.onCallBack(null);
                            return;
                        }
                        querying_map.put(orderId, data.toString());
                        AdvertEventUtil.saveMap(mContext, QUERYING_PAY, querying_map);
                        LoggerUtil.d(
                                "setCacheEvent poolName:" + QUERYING_PAY + " event key:" + orderId);
                        LogReportUtil.getInstance()
                                .addLog(
                                        "inquery_request",
                                        "pay_ready",
                                        queryData);
                        ApiClient.getInstance(mContext)
                                .apiAdConvertInqueryRequest(
                                        EVENT_TYPE_PAY,
                                        queryOrderHashMap,
                                        new Callback1<String>() {
                                            @Override
                                            public void onCallBack(String param1) {
                                                FLoggerUtil.d("广告媒体充值查询结果：" + param1);
                                                JSONObject responseData = null;
                                                try {
                                                    responseData = new JSONObject(param1);
                                                    if (responseData.has("data")) {
                                                        JSONObject resultData = responseData.optJSONObject("data");
                                                        final boolean qx_report_status = resultData.optBoolean("report");
                                                        final String rule_id = resultData.optString("rule_id");
                                                        final String rule_track_id =
                                                                resultData.optString("rule_track_id");
                                                        // Example: amount 600 with transform.order_amount
                                                        // 300 reports order_amount 300,
                                                        // order_amount_original 600 and
                                                        // order_amount_transformed 300. Without a transform,
                                                        // all three are 600.
                                                        int order_amount_transformed = -1;
                                                        if (resultData.has("transform")) {
                                                            JSONObject transform = resultData.optJSONObject("transform");
                                                            if (transform != null &&
                                                                    transform.has("order_amount")) {
                                                                // A server value of exactly -1 is treated the same
                                                                // as no rule and falls back to the original amount
                                                                // below.
                                                                order_amount_transformed = transform.optInt("order_amount",
                                                                        -1);

                                                            }
                                                        }

                                                        if (order_amount_transformed == -1) {//等于-1表示服务器没有下发规则参数,取原始参数
                                                            order_amount_transformed = queryData.optInt("amount");
                                                        }

                                                        HashMap resultMap = new HashMap<String, String>();
                                                        if (qx_report_status) {
                                                            resultMap.put("report", true);
                                                            resultMap.put("order_amount",
                                                                    order_amount_transformed);
                                                            resultMap.put("order_id", orderId);
                                                            resultMap.put("rule_id", rule_id);
                                                            resultMap.put("rule_track_id", rule_track_id);
                                                            resultMap.put("order_amount_original",
                                                                    queryData.optInt("amount"));
                                                            resultMap.put("order_amount_transformed",
                                                                    order_amount_transformed);
                                                        } else {
                                                            resultMap.put("report", false);
                                                        }
                                                        final JSONObject cacheJson = new JSONObject();
                                                        cacheJson.put(
                                                                JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                                                        // As with register, the order is recorded as
                                                        // reported whatever report says, and this happens
                                                        // before its querying mark is cleared.
                                                        setCacheEvent(mContext,
                                                                orderId,
                                                                cacheJson.toString(),
                                                                SUCCESS_REPORTED_PAY);//添加成功上报
                                                        deleteCacheEvent(mContext,
                                                                orderId,
                                                                QUERYING_PAY);
                                                        deleteCacheEvent(mContext,
                                                                orderId,
                                                                READY_TO_QUERY_PAY);//可以删除本地临时的充值缓存数据
                                                        LogReportUtil.getInstance()
                                                                .addLog(
                                                                        "inquery_result",
                                                                        "pay_callback",
                                                                        queryData);
                                                        // callback1 runs after all pool updates, so the
                                                        // reporter sees the order already marked as
                                                        // reported.
                                                        callback1.onCallBack(resultMap);
                                                    } else {
                                                        deleteCacheEvent(mContext, orderId, QUERYING_PAY);
                                                        callback1.onCallBack(null);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    deleteCacheEvent(mContext, orderId, QUERYING_PAY);
                                                    callback1.onCallBack(null);
                                                }
                                            }
                                        });
                    }
                });
    }
}
