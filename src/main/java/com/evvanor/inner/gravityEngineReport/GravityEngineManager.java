/*
 * Wraps the Gravity Engine Android SDK in one shared manager that sets up and starts the SDK,
 * tracks login, logout, registration, ad and payment events, and sends most of those events to
 * ApiLogReport together with a common property object. Callers must first call getInstance, which
 * builds the static GEConfig, and then GravityEngine, which creates the static SDK instance that
 * every track method calls through. The identity and order fields set through the setters feed
 * CommonProperties, which is rebuilt for each report. For payments on one configured conversion
 * channel, payTrace starts a Handler polling loop. getResult queries dry-run info, and a non-empty
 * answer leads to a reflective pay report plus a dry-run result that ends the loop.
 */
package com.evvanor.inner.gravityEngineReport;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.gravity.android.DryRunAction;
import cn.gravity.android.DryRunBody;
import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.LogoutCallback;
import cn.gravity.android.QueryDryRunInfoCallback;
import cn.gravity.android.ResetCallback;
import cn.gravity.android.SendDryRunResultCallback;

import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.futils.LoggerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GravityEngineManager {
    /**
     * Static, and overwritten on every getInstance call, so every config lookup in this class uses
     * whichever Context was passed last.
     */
    public static Context mActivity;
    /**
     * Singleton slot, filled on the first getInstance call and never cleared here.
     */
    public static GravityEngineManager sdkConfig;
    /**
     * Built only on the first getInstance call; GravityEngine passes it to setupAndStart, so it
     * must exist before the SDK starts.
     */
    public static GEConfig config;
    /**
     * Assigned by GravityEngine; the track, query and report methods dereference it without a null
     * check, so GravityEngine must run before any of them.
     */
    public static GravityEngineSDK gravityEngineSDKInstance;

    public String deviceUuid;//设备唯一标识
    public String userUuid;//用户唯一标识
    public String roleUuid;//角色唯一标识
    public int age;//年龄类型的用户特征类属性
    public int gender;
    /**
     * CommonProperties does not read this field; its qx_from_id comes from ConfigJsonCatchUtil
     * instead.
     */
    public String formId;
    public String userId;//用户ID
    public String RoleId;//角色ID
    public String ServerId;//服务器ID
    public String channel;
    /**
     * Sent as pay_method in the common properties and as the last argument of trackPayEvent.
     */
    public String payType;
    /**
     * ID returned by trackPayEvent for the latest payment; getResult builds its dry-run query from
     * it, so payTrace assigns it before polling starts.
     */
    public String payTraceId;

    /**
     * Gains one entry per userCommonProperties call, including repeated IDs and empty strings for
     * a missing key; nothing here removes entries.
     */
    public JSONArray roleUuidArray = new JSONArray();

    public JSONObject dataReport;//转化数据上报
    public int orderAmountReport;
    public int postbackValue;
    public String traceId;


    /**
     * A later call with a different Context still replaces mActivity but reuses the existing
     * manager and config, so the token and debug mode are fixed by the first call.
     */
    public static GravityEngineManager getInstance(Context activity) {
        mActivity = activity;
        if (sdkConfig == null) {
            LoggerUtil.d("引力引擎---有参初始化");
            sdkConfig = new GravityEngineManager();
            config = GEConfig.getInstance(mActivity, ConfigINIUtil.getYinLiToken(mActivity));
            // Only a true debug flag switches the SDK to its debug reporting mode; otherwise the
            // GEConfig default mode is kept.
            if (ConfigINIUtil.getLogDebug(mActivity)) {
                //调试模式下使用 ModeEnum.DEBUG 数据上报环境
                config.setMode(GEConfig.ModeEnum.DEBUG);
            }
        }
        return sdkConfig;
    }


    /**
     * The returned SDK is also stored in the static field, so calling this again replaces the
     * instance that every other method uses.
     */
    public GravityEngineSDK GravityEngine() {
        //初始化引力引擎
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
        gravityEngineSDKInstance.uploadDeviceInfo(ConfigINIUtil.getYinLiToken(mActivity), false);
        return gravityEngineSDKInstance;
    }


    /**
     * Builds a new object per call. Android's org.json removes a key when put receives null, so
     * unset string fields are omitted, while unset int fields such as pay_amount appear as 0.
     */
    public JSONObject CommonProperties() {
        JSONObject commonProperties = new JSONObject();
        try {
            commonProperties.put("qx_device_uuid", getDeviceUuid());
            commonProperties.put("qx_user_uuid", getUserUuid());
            commonProperties.put("qx_role_uuid", getRoleUuid());
            // parseInt lets a NumberFormatException from a non-numeric game or from ID reach the
            // caller, since only JSONException is caught here.
            commonProperties.put("qx_game_id", Integer.parseInt(ConfigJsonCatchUtil.getQxGameId(mActivity)));
            commonProperties.put("qx_channel", getChannel());
            commonProperties.put("qx_from_id", Integer.parseInt(ConfigJsonCatchUtil.getQxFromId(mActivity)));
            commonProperties.put("qx_user_id", getUserId());
            commonProperties.put("qx_role_id", getRoleId());
            commonProperties.put("qx_server_id", getServerId());
            // The order keys reflect the last payTrace call; before any payment, order_id is
            // absent and pay_amount is 0.
            commonProperties.put("order_id", getOrderId());
            commonProperties.put("pay_amount", getAmount());
            commonProperties.put("pay_type", getCurrency());
            commonProperties.put("pay_reason", getContentType());
            commonProperties.put("pay_method", getPayType());

            LoggerUtil.d("引力引擎---commonProperties:" + commonProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonProperties;
    }

    /**
     * 引力引擎初始化事件
     * 渠道为空时使用 fromId 作为渠道
     */
    public void trackInit() {
        LoggerUtil.d("引力引擎---引力引擎初始化事件");
        channel = getChannel();

        LoggerUtil.d("引力引擎---引力引擎初始化事件-channel:" + channel);

        // Only null falls back to the from ID; an empty channel string is passed to initialize
        // unchanged. The fallback is also stored in the channel field.
        if (channel == null) {
            channel = ConfigJsonCatchUtil.getQxFromId(mActivity);
        }
        LoggerUtil.d("引力引擎---引力引擎初始化事件-channel:" + channel);

        // Device UUID must be set beforehand, because it goes both to the SDK as the client ID and
        // to the init_successful or init_failed report sent from the callback.
        gravityEngineSDKInstance.initialize(ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid(), "USER_CLIENT_NAME", channel, new InitializeCallback() {
            //初始化成功后回调
            @Override
            public void onSuccess(JSONObject responseJson, JSONObject initializeBody) {
                Log.d("引力引擎初始化成功", "initialize success");
                Log.d("引力引擎初始化成功", "initialize success---responseJson：" + responseJson);
                Log.d("引力引擎初始化成功", "initialize success---initializeBody：" + initializeBody);


                ApiLogReport.getInstance().GravityEngineReport("init_successful", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());

            }

            //初始化失败时调用
            //errorMsg：包含失败原因
            @Override
            public void onFailed(String errorMsg, JSONObject initializeBody) {
                Log.d("引力引擎初始化失败", "initialize failed" + errorMsg);
                Log.d("引力引擎初始化失败", "initialize failed---initializeBody" + initializeBody);

                ApiLogReport.getInstance().GravityEngineReport("init_failed", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());

            }
        }, false);
    }

    /**
     * 重置引力引擎ClientId
     *
     * @param deviceUuid 设备唯一标识
     */

    public void trackResetClient(String deviceUuid) {
        LoggerUtil.d("引力引擎---重置ClientId");

        // Uses the parameter, not the deviceUuid field, and does not update that field; both
        // callbacks only log.
        gravityEngineSDKInstance.resetClientId(ConfigINIUtil.getYinLiToken(mActivity), deviceUuid, new ResetCallback() {
            //重置失败时调用
            //errorMsg：包含失败原因
            @Override
            public void onFailed(String errorMsg) {
                LoggerUtil.d("引力引擎失败重置ClientId回调" + "reset client id failed " + errorMsg);

            }

            //重置成功时调用
            @Override
            public void onSuccess() {
                LoggerUtil.d("引力引擎成功重置ClientId回调" + "reset client id success");
            }
        });
    }


    /**
     * 引力引擎登录事件
     *
     * @param deviceUuid 设备唯一标识
     */
    public void trackLogin(String deviceUuid) {
        LoggerUtil.d("引力引擎---引力引擎登录事件");
        // SDK login uses the parameter, while the $AppLogin report uses the deviceUuid field, so
        // the two can differ if the caller has not set the field to the same value.
        gravityEngineSDKInstance.login(deviceUuid);
        //上报事件日志
        ApiLogReport.getInstance().GravityEngineReport("$AppLogin", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
    }


    /**
     * 引力引擎登出事件
     */
    public void trackLogout() {
        LoggerUtil.d("引力引擎---引力引擎登出事件");
        //上报事件日志
        ApiLogReport.getInstance().GravityEngineReport("$AppLogout", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
        // The $AppLogout report goes out before the SDK logout request; onFinish only logs and
        // changes no state here.
        gravityEngineSDKInstance.logout(new LogoutCallback() {
            //登出请求后调用的回调
            @Override
            public void onFinish() {
                Log.d("引力引擎logout回调：", "logout call finish");
            }
        });
    }


    /**
     * 引力引擎注册事件
     */
    public void trackRegister() {
        LoggerUtil.d("引力引擎---引力引擎注册事件");
        // Fires the SDK register event; the getInstance call that follows returns the existing
        // manager and discards it, only reassigning mActivity to its current value.
        gravityEngineSDKInstance.trackRegisterEvent();
        //获取引力配置
        getInstance(mActivity);
    }


    public void actionCommonProperties(JSONObject commonProperties) {
        LoggerUtil.d("引力引擎---actionCommonProperties:" + commonProperties);
        // Registers the given object as super properties in the SDK; it is separate from
        // CommonProperties, which is sent only to ApiLogReport.
        gravityEngineSDKInstance.setSuperProperties(commonProperties);
    }


    public void userCommonProperties(JSONObject commonProperties) {
        LoggerUtil.d("引力引擎---userCommonProperties:" + commonProperties);

        // setOnce semantics apply in the SDK, and this call always ends with trackRegister, so
        // each call also fires a register event.
        gravityEngineSDKInstance.user_setOnce(commonProperties);
        LoggerUtil.d("引力引擎---userCommonProperties-qx_role_uuid:" + commonProperties.optString("qx_role_uuid"));
        roleUuidArray.put(commonProperties.optString("qx_role_uuid"));
        LoggerUtil.d("引力引擎---userCommonProperties-roleUuidArray:" + roleUuidArray.toString());
        //设置用户特征信息后,发送注册事件
        trackRegister();
    }


    /**
     * 广告效果数据分析
     *
     * @param adActionType  1:广告开始播放 2:广告点击 5:广告展示 6:广告跳过
     * @param adPlatform    广告平台
     * @param adPlacementId 广告位ID
     * @param adnTypeValue  广告网络类型，8为GDT，15为CSJ
     * @param ecpm          广告展示收益
     */
    public void reportAd(int adActionType, String adPlatform, String adPlacementId, int adnTypeValue, int ecpm) {
        // Only network types 8 and 15 get a name; any other value passes a null channel name to
        // the SDK.
        String channelName = null;
        switch (adnTypeValue) {
            case 8:
                channelName = "腾讯广告（GDT）";
                break;
            case 15:
                channelName = "穿山甲（CSJ）";
                break;
        }

        // Action types other than 1, 2, 5 and 6 report nothing. All four cases send the
        // rewarded-video ID from config and the fixed "reward" type, whatever the placement.
        switch (adActionType) {
            case 1:
                gravityEngineSDKInstance.trackAdPlayStartEvent(adPlatform, adPlacementId, ConfigJsonCatchUtil.getRewardedVideoId(mActivity), "reward", channelName, ecpm);
                break;
            case 2:
                gravityEngineSDKInstance.trackAdClickEvent(adPlatform, adPlacementId, ConfigJsonCatchUtil.getRewardedVideoId(mActivity), "reward", channelName, ecpm);
                break;
            case 5:
                gravityEngineSDKInstance.trackAdShowEvent(adPlatform, adPlacementId, ConfigJsonCatchUtil.getRewardedVideoId(mActivity), "reward", channelName, ecpm);
                break;
            case 6:
                gravityEngineSDKInstance.trackAdSkipEvent(adPlatform, adPlacementId, ConfigJsonCatchUtil.getRewardedVideoId(mActivity), "reward", channelName, ecpm);
                break;
        }
    }


    /**
     * Does nothing unless the config enable flag is true, then records the order, reports the pay
     * event and, for one conversion channel, starts the dry-run polling loop.
     */
    public void payTrace(JSONObject commonProperties, JSONObject orderData) {
        //付费回传打开 执行此行 关闭 跳过不执行
        if (!ConfigJsonCatchUtil.getGravityEngineEnable(mActivity)) {
            return;
        }

        LoggerUtil.d("引力引擎---payTrace-orderData---:" + orderData);
        // opt getters never throw here: a missing key yields an empty string, and a missing amount
        // yields 0.
        String orderId = orderData.optString("order_id");         //订单Id
        String contentType = orderData.optString("content_type");       //购买类型
        String currency = orderData.optString("currency");
        int amount = orderData.optInt("amount");

        //设置订单信息
        setOrderId(orderId);             //订单Id
        // These setters run before the $PayEvent report so that its common properties carry this
        // order's values.
        setCurrency(currency);           //货币类型
        setContentType(contentType);     //购买内容
        setAmount(amount);               //充值金额
        // The returned trace ID replaces the previous one, so any later query in the polling loop
        // uses this payment.
        payTraceId = gravityEngineSDKInstance.trackPayEvent(amount, currency, orderId, contentType, getPayType());
        //上报事件日志
        ApiLogReport.getInstance().GravityEngineReport("$PayEvent", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
        LoggerUtil.d("引力引擎---payTrace-payTraceId:" + payTraceId);
        LoggerUtil.d("引力引擎付费回传---当前媒体渠道是：" + ConfigJsonCatchUtil.getAdvertDataConversionChannelName(mActivity));
        //当前媒体渠道是头条--执行付费回传
        if (ConfigJsonCatchUtil.getAdvertDataConversionChannelName(mActivity).equals("toutiao")) {
            LoggerUtil.d("引力引擎付费回传---当前媒体渠道是头条，调用引力方法，查询巨量上报参数");
            LoggerUtil.d("引力引擎付费回传---getGravityEngineToken：" + ConfigINIUtil.getYinLiToken(mActivity));
            // Cancels a still-pending run from an earlier payment so only one loop is active,
            // resets the counter and flag, queries once at once, and schedules the first retry.
            handler.removeCallbacks(requestRunnable);
            isCallback = false;
            currentRequestCount = 1;
            getResult();
            // Timeline with interval 20000 and max 6: query at 0 s (count 1), then runs at 20, 40,
            // 60, 80 and 100 s raise the count to 6 and stop, giving six queries at most.
            handler.postDelayed(requestRunnable, requestInterval);
        }
    }


    /**
     * The counter and isCallback are instance fields that payTrace resets before each new round
     * of queries, so their values do not carry over from one payment to the next.
     */
    int maxRequestCount = 6; //最大请求次数
    int currentRequestCount = 1;
    /**
     * Delay in milliseconds between successive polling runs.
     */
    long requestInterval = 20000;//单位毫秒  20s/次
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * the runnable and its getResult calls run on that thread.
     */
    Handler handler = new Handler();
    Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that finds isCallback true neither queries nor reschedules, which ends the
            // loop after a dry-run result was sent.
            if (!isCallback) {
                getResult();
                LoggerUtil.d("引力引擎演练模式-头条充值上报-getResult-次数：" + currentRequestCount);
                currentRequestCount++;
                // The check follows the increment, so a run that raises the count to
                // maxRequestCount still queries once but schedules nothing further.
                if (currentRequestCount < maxRequestCount) {
                    handler.postDelayed(this, requestInterval); // 继续启动下一次任务
                }
            }
        }
    };
    DryRunBody queryBody;
    /**
     * Set true only by the sendDryRunResult callbacks, on success or failure. An empty query
     * result leaves it false, so polling continues until the count limit is reached.
     */
    public boolean isCallback = false; //回调是否执行到

    //查询演练模式付费回传信息
    public void getResult() {
        // Rebuilt on each call from the current payTraceId, so each poll queries the latest
        // payment.
        queryBody = new DryRunBody(ConfigINIUtil.getYinLiToken(mActivity), payTraceId);
        //上报事件日志
        ApiLogReport.getInstance().GravityEngineReport("query_dry_run_info", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());

        gravityEngineSDKInstance.queryDryRunInfo(queryBody, new QueryDryRunInfoCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                LoggerUtil.d("引力引擎付费回传-query dry run onSuccess");

                //上报事件日志
                ApiLogReport.getInstance().GravityEngineReportStatus("query_dry_run_info", CommonProperties(), "success", 0, "", ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());

                LoggerUtil.d("引力引擎付费回传返回jsonArray：" + jsonArray.toString());
                // Empty result: nothing is sent and isCallback stays false, so the next scheduled
                // run queries again.
                if (jsonArray.length() == 0) {
                    return;
                }
                try {
                    // Only the first element is read; any further entries in the array are
                    // ignored.
                    traceId = jsonArray.getJSONObject(0).optString("trace_id");
                    postbackValue = jsonArray.getJSONObject(0).optInt("postback_value");
                    setPostbackValue(postbackValue);
                    // Passes the payTraceId field, the ID that was just queried.
                    payTraceToutiao(payTraceId);//头条付费回调
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                LoggerUtil.d("引力引擎付费回传-query dry run failed");
                //上报事件日志
                ApiLogReport.getInstance().GravityEngineReportStatus("query_dry_run_info", CommonProperties(), "failed", 2, errorMsg, ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
            }
        });
    }

    /**
     * The reflective report runs first; any reflection failure is only printed, and the dry-run
     * result is still sent afterwards.
     */
    public void payTraceToutiao(String payTraceId) {
        LoggerUtil.d("引力引擎演练模式-头条充值上报-dataReport：" + dataReport);
        LoggerUtil.d("引力引擎演练模式-头条充值上报-orderAmountReport：" + orderAmountReport);
        try {
            Class<?> clazz = Class.forName("com.evvanor.common.service.advert.impl.TouTiaoAdvertApi");
            // newInstance needs an accessible no-argument constructor, and getMethod finds only
            // public methods taking no arguments.
            Object obj = clazz.newInstance();
            Method method = clazz.getMethod("toutiaoPayReport");
            method.setAccessible(true);
            method.invoke(obj);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        //发送演练模式付费回传结果
        DryRunBody tianchongBody = new DryRunBody(ConfigINIUtil.getYinLiToken(mActivity), payTraceId);
        // The result body uses the parameter ID with the PAY action, matching the trace that the
        // query returned.
        tianchongBody.setAction(DryRunAction.PAY);//action的类型以DryRunAction中定义为准
        //上报事件日志
        ApiLogReport.getInstance().GravityEngineReport("send_dry_run_result", CommonProperties(), ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
        gravityEngineSDKInstance.sendDryRunResult(tianchongBody, new SendDryRunResultCallback() {
            @Override
            public void onSuccess() {
                LoggerUtil.d("引力引擎付费回传结果-dry run postback result send success");
                // Setting the flag in both callbacks means any runnable still queued exits at its
                // next check rather than querying again.
                isCallback = true;

                //上报事件日志
                ApiLogReport.getInstance().GravityEngineReportStatus("send_dry_run_result", CommonProperties(), "success", 0, "", ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());

            }

            @Override
            public void onFailed(String errorMsg) {
                LoggerUtil.d("引力引擎付费回传结果-send dry run result failed：" + errorMsg);
                isCallback = true;
                //上报事件日志
                ApiLogReport.getInstance().GravityEngineReportStatus("send_dry_run_result", CommonProperties(), "failed", 2, errorMsg, ConfigINIUtil.getYinLiAppId(mActivity), ConfigINIUtil.getYinLiToken(mActivity), getDeviceUuid());
            }
        });
    }


    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }


    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getRoleUuid() {
        return roleUuid;
    }

    public void setRoleUuid(String roleUuid) {
        this.roleUuid = roleUuid;
    }


    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String RoleId) {
        this.RoleId = RoleId;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public JSONObject getDataReport() {
        return dataReport;
    }

    public void setDataReport(JSONObject dataReport) {
        this.dataReport = dataReport;
    }

    public int getOrderAmountReport() {
        return orderAmountReport;
    }

    public void setOrderAmountReport(int orderAmountReport) {
        this.orderAmountReport = orderAmountReport;
    }

    public int getPostbackValue() {
        return postbackValue;
    }

    public void setPostbackValue(int postbackValue) {
        this.postbackValue = postbackValue;
    }

    /**
     * Written by payTrace through the setters and read by CommonProperties as order_id,
     * pay_reason, pay_type and pay_amount.
     */
    public String orderId;
    public String contentType;
    public String currency;
    public int amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
