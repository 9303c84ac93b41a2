/*
 * Runs the WeChat payment channel. pay first creates a server order through createMatrixOrder and
 * then dispatches on the channel: app pay through the WeChat SDK, QR pay drawn locally or handed
 * to the caller with status polling, or H5 pay through a PayHelper bridge or an in-app MwebDialog.
 * init must run first, because it creates the IWXAPI that app pay uses. The H5 dialog path saves
 * the callback, context and order in fields, and release reads them to query the server order and
 * report the final result. Result codes follow one scheme: 1 success, 0 failure, 2 unknown, 3
 * cancel, and 4 QR data ready.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayProvider extends BasePayHandler {
    private Context payContext;
    private PayCallback callback;
    private MwebDialog mwebDialog;

    /**
     * Set only when the H5 dialog is shown; release matches query results against its two order
     * ids.
     */
    private OrderInfo pendingOrder;

    private IWXAPI wxApi;

    /**
     * Guards init so the IWXAPI is created once per instance.
     */
    private boolean initialized = false;
    private String appId = "YOUR_WECHAT_APP_ID";

    private void launchAppPay(Context context, OrderInfo orderInfo, PayCallback callback) {
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            deliverPayResult(context, 0, "支付参数错误", "", callback);
        } else {
            PayReq req = new PayReq();
            SdkLog.debug("orderResEntity.orderInfo:" + orderInfo.orderInfo);
            // Parses a string of key=value pairs split on '&', cutting each pair at its first '='.
            // Example: "appId=a&sign=x=y" gives appId "a" and sign "x=y". Pairs without '=' and
            // unknown keys are ignored. No result is delivered here after sendReq.
            String[] array = orderInfo.orderInfo.split("&");
            for (int i = 0; i < array.length; i++) {
                String str = array[i];
                if (str.contains("=")) {
                    String key = str.substring(0, str.indexOf("="));
                    String value = str.substring(str.indexOf("=") + 1);

                    if ("appId".equals(key)) {
                        req.appId = value;
                    } else if ("nonceStr".equals(key)) {
                        req.nonceStr = value;
                    } else if ("package".equals(key)) {
                        req.packageValue = value;
                    } else if ("partnerId".equals(key)) {
                        req.partnerId = value;
                    } else if ("prepayId".equals(key)) {
                        req.prepayId = value;
                    } else if ("timeStamp".equals(key)) {
                        req.timeStamp = value;
                    } else if ("sign".equals(key)) {
                        req.sign = value;
                    }
                }
            }

            wxApi.sendReq(req);
        }
    }

    /**
     * First scans installed packages with a case-insensitive name match, then asks for the package
     * directly. PackageManager throws NameNotFoundException when it is absent, which is caught,
     * logged, and returns false.
     */
    private boolean isWechatInstalled(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> pkgList = manager.getInstalledPackages(0);

            int size = pkgList.size();
            for (int i = 0; i < size; i++) {
                String s = pkgList.get(i).packageName;
                if ((s != null) && (s.equalsIgnoreCase("com.tencent.mm"))) {
                    return true;
                }
            }

            PackageInfo wechatApp = manager.getPackageInfo("com.tencent.mm", 0);
            if (wechatApp != null) {
                return true;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    private void launchH5Pay(final Context context, OrderInfo orderInfo, final PayCallback callback) {
        int code;
        String message;
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            code = 0;
            message = "获取mweb_url失败";
            SdkLog.info(message);
            deliverPayResult(context, code, message, "", callback);
            return;
        }

        // With bridge support, payment is handed to PayHelper. If pay returns false or anything
        // throws, control falls through to the local dialog path.
        if (PayHelper.isBridgeSupported()) {
            JSONObject m = new JSONObject();
            try {
                m.put("m", "payH5");
                m.put("url", orderInfo.orderInfo);

                PayHelper.PayCallback cb = new PayHelper.PayCallback() {

                    @Override
                    public void onPayResult(int status, String statusDesc) {
                        int code;
                        // Bridge status 0 maps to 1, 10 to 2, 12 to 3, and every other status to
                        // 0.
                        if (status == 0) {
                            code = 1;
                        } else if (status == 10) {
                            code = 2;
                        } else if (status == 12) {
                            code = 3;
                        } else {
                            code = 0;
                        }

                        notifyPayResult(context, code, statusDesc, callback);
                    }

                };

                if (PayHelper.pay(m.toString(), cb)) {
                    return;
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }

        }

        if (!isWechatInstalled(context)) {
            message = "未安装微信";
            SdkLog.info(message);
            deliverPayResult(context, 0, message, "", callback);
            return;
        }

        final String mwebUrl = orderInfo.orderInfo;
        // An Activity is needed because the dialog must be built on its UI thread.
        if (!(context instanceof Activity)) {
            message = "context must be Activity";
            SdkLog.error(message);
            deliverPayResult(context, 0, message, "", callback);
            return;
        }
        SdkLog.debug("mwebUrl : " + mwebUrl);

        // These fields are read later by release to report the order's final state.
        this.payContext = context;
        this.pendingOrder = orderInfo;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {

            public void run() {
                SdkLog.debug("show weixinH5 Dialog...");
                WeixinPayProvider.this.mwebDialog = new MwebDialog(activity, mwebUrl);
                WeixinPayProvider.this.mwebDialog.show();
            }
        });
    }

    private void launchQrPayByCall(final Context context, OrderInfo orderInfo, PayCallback callback, BackPressListener listener) {
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            String message = "生成二维码失败";
            SdkLog.info(message);
            deliverPayResult(context, 0, message, "", callback);
            return;
        }

        // Delivers code 4 with the QR content as the extra, so the caller can draw it, before
        // polling starts.
        deliverPayResult(context, 4, "获取二维码信息成功", orderInfo.orderInfo, callback);

        startStatusPolling(context, orderInfo, callback, listener);
    }

    private void launchQrPay(final Context context, OrderInfo orderInfo, PayCallback callback) {
        String message;
        String extra = "";
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            message = "生成二维码失败";
            SdkLog.info(message);
            deliverPayResult(context, 0, message, extra, callback);
            return;
        }

        PayOrder param = orderInfo.payOrder;
        int width = 200;
        int height = 200;
        // Size comes from the PayOrder extra JSON, 200 by default. Example: {"width":300} gives
        // 300x200; malformed JSON resets both to 200.
        if (param != null && !TextUtils.isEmpty(extra = param.getExtra())) {
            try {
                JSONObject extraObj = new JSONObject(extra);
                width = extraObj.optInt("width", 200);
                height = extraObj.optInt("height", 200);

            } catch (JSONException e) {
                width = 200;
                height = 200;
            }
        }

        SdkLog.verbose("weixinQrPay : width = " + width + ",height = " + height);
        final Bitmap qrcodeBitmap = QrCodeBitmapEncoder.encode(orderInfo.orderInfo, width, height);
        if (qrcodeBitmap == null) {
            message = "生成二维码图片失败";
            SdkLog.info(message);
            deliverPayResult(context, 0, message, "", callback);
            return;
        }

        showQrCode(context, qrcodeBitmap, orderInfo, callback);
    }

    @Override
    public void pay(final Context context, final PayChannel channel, String orderDesc, double money, String goodsId, String goodsName, String gameAccount,
             PayOrder param, final PayCallback callback, final BackPressListener listener) {

        Callback2 fun = new Callback2() {
            @Override
            public void onResult(OrderInfo orderInfo) {
                // The callback is stored only once the order exists; release reports through it
                // after the H5 flow.
                WeixinPayProvider.this.callback = callback;
                switch (channel) {
                    case WEIXINAPPPAY:
                        launchAppPay(context, orderInfo, callback);
                        break;
                    case WEIXINQRPAY:
                        // A non-null listener selects the variant that returns the QR data and
                        // polls, instead of drawing the image here.
                        if (listener == null) {
                            SdkLog.debug("weixinQrPay...");
                            launchQrPay(context, orderInfo, callback);
                        } else {
                            SdkLog.debug("weixinQrPayByCall...");
                            launchQrPayByCall(context, orderInfo, callback, listener);
                        }
                        break;
                    case WEIXINH5PAY:
                        launchH5Pay(context, orderInfo, callback);
                        break;
                }
            }
        };

        createMatrixOrder(context, channel, orderDesc, money, goodsId, goodsName, gameAccount, param, callback, fun);
    }

    @Override
    public void init(Context context, InitCallback callback) {
        // Later calls return without reporting anything. The first call always reports code 1, and
        // the flag is set after the report.
        if (initialized) {
            return;
        }

        this.wxApi = WXAPIFactory.createWXAPI(context, appId, false);

        SdkLog.debug("weixin pay init callback, code:" + 1);
        deliverInitResult(context, 1, "", null, callback);

        initialized = true;
    }

    @Override
    public void release() {
        // Acts only when an H5 dialog was shown. The dialog is dismissed and cleared first, so a
        // second release does nothing.
        if (mwebDialog != null) {
            mwebDialog.dismiss();
            mwebDialog = null;

            ListCallback listCallback = new ListCallback() {
                @Override
                public void onResult(final List<IndexedValue> content) {

                    SdkLog.debug("orderResEntityList size :" + (content == null ? 0 : content.size()));
                    // An empty or null list reports code 2, as does a list where no entry matches
                    // both the matrix and app order ids.
                    if (content == null || content.isEmpty()) {
                        deliverPayResult(payContext, 2, "支付结果未知", "", callback);
                        return;
                    }

                    IndexedValue matchedIndexedValue = null;
                    for (IndexedValue indexedValue : content) {
                        if (pendingOrder.matrixOrderId.equals(indexedValue.orderId) && pendingOrder.appOrderId.equals(indexedValue.appOrderId)) {
                            matchedIndexedValue = indexedValue;
                            break;
                        }
                    }

                    if (matchedIndexedValue == null) {
                        deliverPayResult(payContext, 2, "支付结果未知", "", callback);
                        return;
                    }

                    int state = matchedIndexedValue.index;

                    // Query state 4 reports success, 3 and 2 report failure, -1 reports unknown,
                    // and 0 reports cancel; any other state reports nothing.
                    if (4 == state) {
                        //支付成功
                        deliverPayResult(payContext, 1, "支付成功", "", callback);
                    } else if (3 == state) {
                        //支付失败
                        deliverPayResult(payContext, 0, "支付失败", "", callback);
                    } else if (2 == state) {
                        //支付超时
                        deliverPayResult(payContext, 0, "支付超时", "", callback);
                    } else if (-1 == state) {
                        //支付结果未知
                        deliverPayResult(payContext, 2, "", "支付结果未知", callback);
                    } else if (0 == state) {
                        //支付取消
                        deliverPayResult(payContext, 3, "", "支付取消", callback);
                    }
                }
            };

            queryMatrixOrder(pendingOrder, listCallback);
        }
    }
}
