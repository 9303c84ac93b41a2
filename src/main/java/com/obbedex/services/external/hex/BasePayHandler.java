/*
 * Creates payment orders on a remote server, polls them until a final status arrives, and reports
 * each outcome to the caller on the UI thread. initConfig must run first: it stores the config and
 * builds the URL templates that createMatrixOrder and queryMatrixOrder fill in. createMatrixOrder
 * checks the session held in AppConstants, posts a signed JSON body and hands the parsed OrderInfo
 * to a separate result callback. showQrCode and startStatusPolling then call queryMatrixOrder
 * every five seconds, each round on a new thread. Results go out through deliverPayResult and
 * deliverInitResult, which cast the context to Activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayHandler implements PayGateway {

    /**
     * Set by initConfig and read by both request builders for the host, app key, channel and SDK
     * version.
     */
    protected AppConfig config;
    /**
     * Create-order URL whose {userid} placeholder createMatrixOrder replaces with the session key.
     */
    private String payUrlTemplate;
    /**
     * Query URL prefix ending in a slash, so the order's value can be appended directly.
     */
    private String queryUrlTemplate;

    /**
     * Gives the pay_method field of the create request. The three WEIXIN channels share one
     * method, the two ALI channels share another, and EPAY has its own. Any other channel gives
     * null.
     */
    private String channelToPayMethod(PayChannel channel) {
        switch (channel) {
            case WEIXINAPPPAY:
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                return "weixinpay";
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                return "alipay";
            case EPAY:
                return "epay";
            default:
                return null;
        }
    }

    /**
     * Runs one polling round five seconds after the call, and only while the dialog is showing. A
     * matched order with status 4, 3, 2 or -1 dismisses the dialog and reports code 1, 0, 0 or 2
     * respectively. Any other status schedules the next round. An empty reply, or one with no
     * matching order, dismisses the dialog and reports code 2.
     */
    private void startQrPolling(final QrCodeDialog dialog, final Context context,
                                final OrderInfo order, final PayCallback callback) {
        // Checked only when a round starts, so cancelling the dialog stops later rounds. A round
        // that is already sleeping still queries and may still report.
        if (dialog.isShowing()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fixed five-second gap before each query. An interrupt is only logged,
                        // and the query then runs at once.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Logger.logException(e);
                    }
                    queryMatrixOrder(order, new ListCallback() {
                        @Override
                        public void onResult(List<IndexedValue> value) {
                            SdkLog.debug("orderResEntityList size :" + value.size());
                            if (value != null && !value.isEmpty()) {
                                boolean isFind = false;
                                for (IndexedValue orderEntity : value) {
                                    // An entry counts only when both the server order id and the
                                    // app order id equal this order's ids; other entries are
                                    // ignored.
                                    if (order.matrixOrderId.equals(orderEntity.orderId) && order.appOrderId.equals(orderEntity.appOrderId)) {
                                        isFind = true;
                                        int status = orderEntity.index;
                                        if (4 == status) {//支付成功
                                            dialog.dismiss();
                                            deliverPayResult(context, 1, "支付成功", "", callback);
                                        } else if (3 == status) {//支付失败
                                            dialog.dismiss();
                                            deliverPayResult(context, 0, "支付失败", "", callback);
                                        } else if (2 == status) {//支付超时
                                            dialog.dismiss();
                                            deliverPayResult(context, 0, "支付超时", "", callback);
                                        } else if (-1 == status) {//支付结果未知
                                            dialog.dismiss();
                                            deliverPayResult(context, 2, "支付结果未知", "", callback);
                                        } else {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startQrPolling(dialog, context, order, callback);
                                                }
                                            });
                                        }
                                        // Stops at the first matching entry, whatever its status.
                                        break;
                                    }
                                }
                                if (isFind) {
                                    return;
                                }
                            }
                            // Reached when the list is empty or holds no matching entry, so the
                            // dialog closes and the result is reported as unknown.
                            dialog.dismiss();
                            deliverPayResult(context, 2, "支付结果未知", "", callback);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Gives the pay_mode field. Combined with channelToPayMethod, WEIXINQRPAY for example becomes
     * method "weixinpay" with mode "qrcode". Unlisted channels give null.
     */
    private String channelToPayMode(PayChannel channel) {
        switch (channel) {
            case WEIXINAPPPAY:
                return "app";
            case WEIXINQRPAY:
                return "qrcode";
            case WEIXINH5PAY:
                return "h5";
            case ALIAPPPAY:
                return "app";
            case ALISUPERQRPAY:
                return "superqr";
            case EPAY:
                return "app";
            default:
                return null;
        }
    }

    /**
     * Same UI-thread delivery as the polling code, with an empty sign string.
     */
    @Override
    public void notifyPayResult(Context context, int code, String msg, PayCallback callback) {
        deliverPayResult(context, code, msg, "", callback);
    }

    /**
     * Posts the result to the callback on the UI thread of the context, which must be an Activity;
     * otherwise the cast throws ClassCastException. The codes used in this class are 1 for
     * success, 0 for failure, 2 for unknown and 3 for a user cancel. With a null callback the
     * result is only logged.
     */
    public void deliverPayResult(final Context context, final int code, final String msg, final String signData, final PayCallback callback) {
        if (callback != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.debug("pay callback, code:" + code + ",msg:" + msg);
                    callback.onPayResult(code, msg, signData);
                }
            });
        } else {
            SdkLog.info("please set SDKPayCallBack...");
        }
    }

    /**
     * Same pattern for init results: the channel array is handed to the callback as it is, on the
     * Activity's UI thread.
     */
    public void deliverInitResult(final Context context, final int code, final String msg, final PayChannel[] usablePayChannels, final InitCallback callback) {
        if (callback != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.debug("init callback, code:" + code + ",msg:" + msg);
                    callback.onInitResult(code, msg, usablePayChannels);
                }
            });
        } else {
            SdkLog.info("please set SDKInitCallBack...");
        }
    }

    /**
     * Unlike the deliver methods, this checks the context type first and reports code 0 instead of
     * throwing. The dialog is built and shown on the UI thread, and polling starts right after
     * show(), so the first isShowing check passes.
     */
    protected void showQrCode(final Context context, final Bitmap bitmap, final OrderInfo order, final PayCallback callback) {
        if (!(context instanceof Activity)) {
            SdkLog.error("context must be Activity");
            deliverPayResult(context, 0, "context must be Activity", "", callback);
            return;
        }

        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.debug("showQrDialog...");
                final QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, bitmap, new QrCodeDialog.QrCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SdkLog.debug("dialog cancel");
                        deliverPayResult(context, 3, "取消支付", "", callback);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                qrCodeDialog.show();
                startQrPolling(qrCodeDialog, context, order, callback);
            }
        });
    }

    /**
     * Same polling loop as startQrPolling, but without a dialog. The listener's onBackPressed
     * answer decides whether a round runs, and it is asked again on every round because each retry
     * calls this method afresh. A false answer ends polling without delivering any result.
     */
    protected void startStatusPolling(final Context context, final OrderInfo orderMapping, final PayCallback callback, final BackPressListener backListener) {
        boolean canQueryStatus = backListener.onBackPressed();
        SdkLog.debug("canQueryStatus:" + canQueryStatus);
        if (canQueryStatus) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Logger.logException(e);
                    }
                    queryMatrixOrder(orderMapping, new ListCallback() {
                        @Override
                        public void onResult(List<IndexedValue> value) {
                            SdkLog.debug("orderResEntityList size :" + value.size());
                            if (value != null && !value.isEmpty()) {

                                boolean isFind = false;
                                for (IndexedValue orderEntity : value) {
                                    // Same match rule as the QR loop: both ids must equal those of
                                    // the order.
                                    if (orderMapping.matrixOrderId.equals(orderEntity.orderId) && orderMapping.appOrderId.equals(orderEntity.appOrderId)) {
                                        int status = orderEntity.index;
                                        isFind = true;
                                        if (4 == status) {//支付成功
                                            deliverPayResult(context, 1, "支付成功", "", callback);
                                        } else if (3 == status) {//支付失败
                                            deliverPayResult(context, 0, "支付失败", "", callback);
                                        } else if (2 == status) {//支付超时
                                            deliverPayResult(context, 0, "支付超时", "", callback);
                                        } else if (-1 == status) {//支付结果未知
                                            deliverPayResult(context, 2, "支付结果未知", "", callback);
                                        } else {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startStatusPolling(context, orderMapping, callback, backListener);
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                                if (isFind) {
                                    return;
                                }
                            }
                            // An empty reply or no matching entry ends polling with code 2.
                            deliverPayResult(context, 2, "支付结果未知", "", callback);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Sends the create request asynchronously. On a 1000 reply it builds an OrderInfo and passes
     * it only to resultCallback. Every failure reports code 0 through callback instead, and that
     * includes a missing login, which fails before any request is made.
     */
    protected void createMatrixOrder(final Context context,
                                     final PayChannel channel, final String appOrderId, final double orderPrice,
                                     final String priceCurrency, final String productId, final String productName,
                                     final PayOrder orderInfo, final PayCallback callback, final Callback2 resultCallback) {
        SdkLog.debug("create matrix order...");
        // 登录状态校验
        if (!isLoggedIn()) {
            SdkLog.info("please login first");
            deliverPayResult(context, 0, "没有登陆成功", "", callback);
            return;
        }

        // An empty device id is sent when the lookup throws, so a lookup failure does not block
        // the order.
        String deviceId = "";
        try {
            deviceId = UserManager.getInstance().getDeviceId();
        } catch (Exception e) {
            Logger.logException(e);
        }

        // 构建参数（POST）
        JSONObject jsonBody = new JSONObject();
        try {
            // 基础字段
            jsonBody.put("platform", "ad");
            jsonBody.put("app_channel", this.config.getAppChannel());
            jsonBody.put("sdk_version", this.config.getSdkVersion());
            jsonBody.put("deviceid", deviceId);
            jsonBody.put("device_name", DeviceModelUtils.getModel());
            jsonBody.put("app_orderid", appOrderId);
            jsonBody.put("order_price", orderPrice);
            jsonBody.put("order_currency", priceCurrency);
            // Both values are null for an unmapped channel. JSONObject.put with a null value
            // removes the key, so these fields are then left out of the body.
            jsonBody.put("pay_method", channelToPayMethod(channel));
            jsonBody.put("pay_mode", channelToPayMode(channel));
            jsonBody.put("productid", productId);
            jsonBody.put("product_name", productName);
            jsonBody.put("product_count", orderInfo.getProductCount());
            jsonBody.put("serverid", orderInfo.getServerId());
            jsonBody.put("roleid", orderInfo.getRoleId());
            jsonBody.put("reserved", orderInfo.getReserved());
            // extra可能是json或字符串
            String extra = orderInfo.getExtra();
            // An empty extra or the literal "{}" leaves the field out. Any other extra is sent as
            // a string, not as nested JSON.
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                jsonBody.put("extra", extra);
            }
            jsonBody.put("notify_url", orderInfo.getNotifyUrl());
            // 优惠券
            Object coupons = orderInfo.getData();
            if (coupons instanceof JSONObject) {
                jsonBody.put("coupons", coupons);
            } else if (coupons instanceof JSONArray) {
                jsonBody.put("coupons", coupons);
            } else if (coupons instanceof String) {
                jsonBody.put("coupons", coupons);
            } else {
                jsonBody.put("coupons", coupons);
            }
            // 过期时间（可选）
            long expiredTime = orderInfo.getTimestamp();
            // Zero or a negative value means no expiry, and the field is omitted.
            if (expiredTime > 0) {
                jsonBody.put("expired_time", expiredTime);
            }
            // 产品类型
            jsonBody.put("product_type", orderInfo.getOrderId());
        } catch (JSONException e) {
            // Any failed put aborts with code 0 before a request is sent.
            SdkLog.info("JSONException:" + e.getMessage());
            deliverPayResult(context, 0, "请检查支付参数", "", callback);
            return;
        }

        // 拼接请求地址
        String url = payUrlTemplate.replace("{userid}", AppConstants.sessionKey);
        SdkLog.debug(String.format("/createMatrixOrder url=%s, body=%s", url, jsonBody.toString()));

        // 发起POST请求
        HttpRequests.RequestBuilder builder = HttpRequests.newRequest();
        builder.method = "POST";
        builder.url = url;
        builder.async = true;
        builder.retryCount = 0;
        builder.setBody(jsonBody.toString());
        builder.requestKey = "MATRIX_CREATEORDER_KEY";

        // 添加签名头
        Map<String, String> headers = new HashMap<>();
        try {
            // The signed path is the URL text after the first occurrence of the host, such as
            // /sdk/apps/<appId>/users/<sessionKey>/matrix_orders. The string to sign is "POST",
            // then that path, then the JSON body, keyed with the app key for HMAC-SHA256.
            String path = url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length());
            String str2sign = "POST" + path + jsonBody.toString();
            SdkLog.debug("str2sign:" + str2sign);
            String signature = CryptoUtil.hmacSha256(this.config.getAppKey(), str2sign);
            headers.put("X-Client-Sign", signature);
        } catch (Exception e) {
            SdkLog.debug("hmacSHA256Signature exception:" + e.getMessage());
        }
        // The create request sends the token as X-Login-Token, while the query request sends it as
        // LoginToken.
        if (!TextUtils.isEmpty(AppConstants.sessionToken)) {
            headers.put("X-Login-Token", AppConstants.sessionToken);
        }
        builder.setHeaders(headers);

        // 设置响应解析逻辑
        builder.callback = new PairPredicate() {
            @Override
            public boolean matches(String first, String second) {
                SdkLog.debug("/createMatrixOrder result=" + first);
                if (TextUtils.isEmpty(first)) {
                    SdkLog.info("/createMatrixOrder no response");
                    deliverPayResult(context, 0, "create order fail", "", callback);
                    return false;
                }
                try {
                    JSONObject resultJson = new JSONObject(first);
                    int code = resultJson.optInt("code");
                    if (1000 == code) {
                        String msg = resultJson.optString("msg");
                        String matrixOrderId = resultJson.optString("matrix_orderid");
                        String orderInfoStr = resultJson.optString("order_info");
                        int createTime = resultJson.optInt("create_time");
                        int expiredTime = resultJson.optInt("expired_time");
                        double realOrderPrice = resultJson.optDouble("order_price");
                        String realPriceCurrency = resultJson.optString("order_currency");
                        // 构建订单映射
                        OrderInfo mapping = new OrderInfo();
                        mapping.appOrderId = appOrderId;
                        mapping.matrixOrderId = matrixOrderId;
                        // The status query URL ends with the order's value.
                        mapping.value = matrixOrderId;
                        mapping.orderInfo = orderInfoStr;
                        mapping.payOrder = orderInfo;
                        // On success, callback is not called here; it hears nothing until a later
                        // result is delivered.
                        resultCallback.onResult(mapping);
                        return false;
                    }
                } catch (JSONException e) {
                    SdkLog.info("/createMatrixOrder fail:" + e.getMessage());
                }
                deliverPayResult(context, 0, "create order fail", "", callback);
                return false;
            }
        };

        HttpRequests.getInstance("UniMatrixSDK").execute(builder);
    }

    @Override
    public void initConfig(AppConfig appConfig) {
        SdkLog.debug("initConfig:" + appConfig);
        this.config = appConfig;
        // Templates are built once here; a later host or appId change needs initConfig to be
        // called again.
        // The scheme is https unless the pay_scheme setting names another.
        String scheme = SdkEnvironment.get(SdkEnvironment.KEY_PAY_SCHEME, "https");
        this.payUrlTemplate = String.format("%s://%s/sdk/apps/%s/users/{userid}/matrix_orders", scheme, appConfig.getHost(), appConfig.getAppId());
        // The trailing slash lets queryMatrixOrder append the order's value as the last path
        // segment.
        this.queryUrlTemplate = String.format("%s://%s/sdk/apps/%s/orders/", scheme, appConfig.getHost(), appConfig.getAppId());
    }

    /**
     * Nothing is held by this class, so there is nothing to free.
     */
    @Override
    public void release() {
    }

    public BasePayHandler() {
    }

    /**
     * Fetches the order list for one order and calls callback once on every path. The list holds
     * the parsed entries on a 1000 reply and is empty for an empty body, another code or bad JSON.
     * Each entry carries the server id, the app id and the status in index.
     */
    protected void queryMatrixOrder(final NamedValue order, final ListCallback callback) {
        SdkLog.debug("query matrix order...");
        // 拼接请求地址，使用orderId作为路径参数
        String url = queryUrlTemplate + order.value;
        SdkLog.debug(String.format("/queryMatrixOrder url=%s", url));

        // 发起GET请求
        HttpRequests.RequestBuilder builder = HttpRequests.newRequest();
        builder.method = "GET";
        builder.url = url;
        builder.async = true;
        builder.retryCount = 0;
        builder.requestKey = "MATRIX_QUERYORDER_KEY";

        // 添加签名头
        Map<String, String> headers = new HashMap<>();
        try {
            // Same signing scheme as the create request but with no body: "GET" followed by the
            // path after the host.
            String path = url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length());
            String str2sign = "GET" + path;
            String signature = CryptoUtil.hmacSha256(this.config.getAppKey(), str2sign);
            headers.put("X-Client-Sign", signature);
        } catch (Exception e) {
            SdkLog.debug("hmacSHA256Signature exception:" + e.getMessage());
        }
        if (!TextUtils.isEmpty(AppConstants.sessionToken)) {
            headers.put("LoginToken", AppConstants.sessionToken);
        }
        builder.setHeaders(headers);

        // 设置响应解析逻辑
        builder.callback = new PairPredicate() {
            @Override
            public boolean matches(String first, String second) {
                List<IndexedValue> orderResList = new ArrayList<>();
                SdkLog.debug("/queryMatrixOrder result=" + first);
                if (TextUtils.isEmpty(first)) {
                    SdkLog.info("/queryMatrixOrder no response");
                    callback.onResult(orderResList);
                    return false;
                }
                try {
                    JSONObject resultJson = new JSONObject(first);
                    int code = resultJson.optInt("code");
                    if (1000 == code) {
                        JSONArray ordersArray = resultJson.optJSONArray("orders");
                        if (ordersArray != null && ordersArray.length() > 0) {
                            for (int i = 0; i < ordersArray.length(); i++) {
                                JSONObject orderJson = ordersArray.optJSONObject(i);
                                // Entries that are not objects are skipped, so the list can be
                                // shorter than the array.
                                if (orderJson != null) {
                                    String matrixOrderId = orderJson.optString("orderid");
                                    String localOrderNo = orderJson.optString("app_orderid");
                                    // A missing status reads as 0, which neither polling loop
                                    // treats as final, so it leads to another round.
                                    int status = orderJson.optInt("status");
                                    int createTime = orderJson.optInt("create_time");
                                    double orderPrice = orderJson.optDouble("order_price");
                                    String priceCurrency = orderJson.optString("order_currency");
                                    IndexedValue entity = new IndexedValue();
                                    entity.appOrderId = localOrderNo;
                                    entity.orderId = matrixOrderId;
                                    entity.index = status;
                                    orderResList.add(entity);
                                }
                            }
                        }
                        // The callback runs once with every parsed order; a 1000 reply with no
                        // orders reports an empty list, like the error paths below.
                        callback.onResult(orderResList);
                        return false;
                    }
                } catch (JSONException e) {
                    SdkLog.info("/queryMatrixOrder fail:" + e.getMessage());
                }
                callback.onResult(orderResList);
                return false;
            }
        };

        HttpRequests.getInstance("UniMatrixSDK").execute(builder);
    }

    /**
     * Both session fields must be non-empty; createMatrixOrder refuses to build a request
     * otherwise.
     */
    protected boolean isLoggedIn() {
        // 检查SDK登录状态
        return !TextUtils.isEmpty(AppConstants.sessionKey) && !TextUtils.isEmpty(AppConstants.sessionToken);
    }
}
