/*
 * Runs Alipay payments on top of BasePayHandler. pay first has createMatrixOrder produce an order,
 * then picks a path by channel. The app-pay channel tries the PayHelper bridge and falls back to
 * the Alipay PayTask on a worker thread. The QR channel either downloads the QR image or hands
 * back its link and starts status polling. Outcomes reach the caller as state numbers through
 * deliverPayResult, or through notifyPayResult for the bridge: 1 for status 9000, 0 for failures,
 * 4 when a link is handed back. init reports success once per handler.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class AliPayHandler extends BasePayHandler {

    /**
     * Set after the first init call, so later calls return without reporting again.
     */
    private boolean initialized = false;

    @Override
    public void pay(final Context context,
                    final PayChannel channel,
                    String orderSn,
                    double amount,
                    String name,
                    String desc,
                    String openId,
                    PayOrder extra,
                    final PayCallback callback,
                    final BackPressListener backPressListener) {
        createMatrixOrder(context, channel, orderSn, amount, name, desc, openId, extra, callback, new Callback2() {
            @Override
            public void onResult(final OrderInfo orderInfo) {
                // Channels other than these two get no action here once the order exists, so this
                // method never calls their callback.
                switch (channel) {
                    case ALIAPPPAY:
                        payByAli(context, orderInfo, callback);
                        break;
                    case ALISUPERQRPAY:
                        // A null listener, as from a pay call without one, selects the image
                        // download; a listener selects the link-and-polling flow.
                        if (backPressListener == null) {
                            SdkLog.debug("aliQrPay...");
                            buildQrCode(context, orderInfo, callback);
                        } else {
                            SdkLog.debug("aliQrPayByCall...");
                            buildQrCodeWithCallback(context, orderInfo, callback, backPressListener);
                        }
                        break;
                }
            }
        });
    }

    private void payByAli(final Context context, final OrderInfo orderInfo, final PayCallback callback) {
        // The bridge ends the method only when PayHelper.pay accepts the request; a false return
        // or any Throwable drops through to the SDK path below.
        if (PayHelper.isBridgeSupported()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("m", "payAli");
                jsonObject.put("order", orderInfo.orderInfo);
                if (PayHelper.pay(jsonObject.toString(), new AliPayCallback(this, context, callback))) {
                    return;
                }
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }

        // PayTask needs an Activity context, and payV2 blocks until the payment flow ends, so it
        // runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PayTask payTask = new PayTask((Activity) context);
                SdkLog.debug("orderResEntity.orderInfo:" + orderInfo.orderInfo);
                Map<String, String> result = payTask.payV2(orderInfo.orderInfo, true);
                SdkLog.debug("alipay.pay:" + result.toString());
                handleAliResult(context, callback, result);

            }
        }).start();
    }

    /**
     * Turns the SDK result map into a state on the UI thread: status 9000 gives 1, 8000 gives 2,
     * 6001 gives 3, and any other or missing status gives 0. The parsed result's text is sent as
     * the message.
     */
    private void handleAliResult(final Context context, final PayCallback callback, final Map<String, String> params) {
        // 更新界面
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliPayResult payResult = new AliPayResult(params);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    deliverPayResult(
                            context,
                            1,
                            payResult.toString(),
                            "",
                            callback);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    deliverPayResult(
                            context,
                            2,
                            payResult.toString(),
                            "",
                            callback);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    deliverPayResult(
                            context,
                            3,
                            payResult.toString(),
                            "",
                            callback);
                } else {
                    deliverPayResult(
                            context,
                            0,
                            payResult.toString(),
                            "",
                            callback);
                }
            }
        });

    }

    @Override
    public void init(Context context, InitCallback initCallback) {
        if (initialized) {
            return;
        }
        SdkLog.debug("alipay init callback, code:1");
        deliverInitResult(
                context,
                1,
                "",
                null,
                initCallback);
        initialized = true;
    }

    /**
     * An empty order string fails at once with state 0; otherwise the order string is used as an
     * image URL, with its picSize rewritten first.
     */
    private void buildQrCode(final Context context, final OrderInfo orderInfo, final PayCallback callback) {
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            SdkLog.info("生成二维码失败");
            deliverPayResult(context, 0, "生成二维码失败", "", callback);
            return;
        }

        // The network read runs on a new thread. A null bitmap (data that does not decode as an
        // image) or any exception reports state 0, and the connection is disconnected whenever it
        // was opened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderInfo2 = withQrPicSize(orderInfo);
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(orderInfo2);
                    conn = (HttpURLConnection) url.openConnection();
                    // The connect and read timeouts come from RetryConfig's delay fields, in the
                    // milliseconds that setConnectTimeout expects.
                    conn.setConnectTimeout(RetryConfig.retryDelayMs);
                    conn.setReadTimeout(RetryConfig.maxRetryDelayMs);
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        showQrCode(context, bitmap, orderInfo, callback);
                    } else {
                        SdkLog.info("获取数据，生成二维码图片失败");
                        deliverPayResult(context, 0, "获取数据，生成二维码图片失败", "", callback);
                    }
                } catch (Exception e) {
                    SdkLog.info("获取二维码图片失败：" + e.getMessage());
                    deliverPayResult(context, 0, "获取二维码图片失败", "", callback);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike buildQrCode, nothing is downloaded here: state 4 carries the resized link as extra
     * data, and polling starts only after that result is delivered.
     */
    private void buildQrCodeWithCallback(final Context context, final OrderInfo orderInfo, final PayCallback callback, final BackPressListener backPressListener) {
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            SdkLog.info("生成二维码失败");
            deliverPayResult(context, 0, "生成二维码失败", "", callback);
            return;
        }

        String orderInfo2 = withQrPicSize(orderInfo);

        deliverPayResult(context, 4, "获取二维码信息成功", orderInfo2, callback);
        startStatusPolling(context, orderInfo, callback, backPressListener);
    }

    /**
     * The order's link with its picture size set to the order's QR size: the last marker, the
     * character after it and any further digits are replaced, so a multi-digit old value is
     * replaced whole.
     */
    private static String withQrPicSize(OrderInfo orderInfo) {
        String orderInfo2 = orderInfo.orderInfo;
        if (orderInfo2.contains("picSize=")) {
            int picIndex = orderInfo2.lastIndexOf("picSize=");
            // Example: for "a?picSize=200&b" with QR size 300, the end starts just past
            // "picSize=2" and the loop takes "00", so "picSize=200" becomes "picSize=300". If the
            // marker ends the string, the end passes the length and the link is left unchanged.
            int picIndexEnd = picIndex + 8 + 1;
            if (picIndexEnd <= orderInfo2.length()) {
                while (picIndexEnd < orderInfo2.length() && Character.isDigit(orderInfo2.charAt(picIndexEnd))) {
                    picIndexEnd++;
                }
                String oldPicSize = orderInfo2.substring(picIndex, picIndexEnd);
                String replace = "picSize=" + orderInfo.payOrder.getQrPicSize();
                // String.replace swaps every occurrence of the old text, not only the last one
                // found.
                orderInfo2 = orderInfo2.replace(oldPicSize, replace);
                SdkLog.debug("orderInfo:" + orderInfo2);
            }
        }
        return orderInfo2;
    }
}
