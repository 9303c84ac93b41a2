/*
 * Pays through the QQ open-pay API. init creates the IOpenApi client once. pay checks that the
 * installed app supports payment, creates the order through createMatrixOrder, and then dispatches
 * on the channel. For in-app payment, the returned order string is parsed into a PayApi request,
 * validated with checkParams and executed. Failures go back through the base class with result
 * code 0 and a message.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QqPayProvider extends BasePayHandler {

    private IOpenApi openApi;
    private boolean initialized = false;
    private String appId = "";
    /**
     * Written only when order info arrives in pay.
     */
    private PayCallback payCallback;

    /**
     * init() must run first, since openApi is null until then. The callback is stored only
     * once order info arrives. Channels other than QQAPPPAY and QQQRPAY do nothing.
     */
    @Override
    public void pay(final Context context, final PayChannel channel, String orderSn, double amount, String orderId, String payWay, String userId, PayOrder payOrder, PayCallback callback, BackPressListener listener) {
        if (openApi.isMobileQQSupportApi("pay")) {
            SdkLog.debug("support pay");
            final PayCallback callback1 = callback;
            createMatrixOrder(context, channel, orderSn, amount, orderId, payWay, userId, payOrder, callback1, new Callback2() {
                @Override
                public void onResult(OrderInfo orderInfo) {
                    payCallback = callback1;
                    switch (channel) {
                        case QQAPPPAY:
                            payWithApp(context, orderInfo, callback1);
                            break;
                        case QQQRPAY:
                            payWithQrCode(context, orderInfo, callback1);
                            break;
                    }
                }
            });

        } else {
            SdkLog.debug("不支持QQ钱包，请更新QQ");
            // Without payment support, no order is created and the callback gets code 0 with a
            // message asking the user to update QQ.
            notifyPayResult(context, 0, "不支持QQ钱包，请更新QQ", callback);
        }
    }

    private void payWithQrCode(Context context, OrderInfo orderResEntity, PayCallback callback1) {
    }

    private void payWithApp(Context context, OrderInfo orderInfo, PayCallback callback1) {
        // An empty order string fails at once with code 0 and a parameter-error message.
        if (TextUtils.isEmpty(orderInfo.orderInfo)) {
            deliverPayResult(context, 0, "支付参数错误", "", callback1);
        } else {
            PayApi api = new PayApi();
            String orderInfoStr = orderInfo.orderInfo;
            SdkLog.debug("orderResEntity.orderInfo:" + orderInfoStr);
            // Each &-separated piece is split at its first =, so a value may itself contain =; for
            // example, sig=ab=c gives key sig and value ab=c. Pieces without = and unknown keys
            // are ignored, and a repeated key keeps its last value.
            String[] infos = orderInfoStr.split("&");
            for (String str : infos) {
                if (!str.contains("=")) {
                    continue;
                }
                String key = str.substring(0, str.indexOf("="));
                String value = str.substring(str.indexOf("=") + 1);
                if ("appId".equals(key)) {
                    api.appId = value;
                } else if ("serialNumber".equals(key)) {
                    api.serialNumber = value;
                } else if ("callbackScheme".equals(key)) {
                    api.callbackScheme = value;
                } else if ("tokenId".equals(key)) {
                    api.tokenId = value;
                } else if ("pubAcc".equals(key)) {
                    api.pubAcc = value;
                } else if ("pubAccHint".equals(key)) {
                    api.pubAccHint = value;
                } else if ("nonce".equals(key)) {
                    api.nonce = value;
                } else if ("timeStamp".equals(key)) {
                    // Long.parseLong throws NumberFormatException for a non-numeric timestamp.
                    api.timeStamp = Long.parseLong(value);
                } else if ("bargainorId".equals(key)) {
                    api.bargainorId = value;
                } else if ("sig".equals(key)) {
                    api.sig = value;
                } else if ("sigType".equals(key)) {
                    api.sigType = value;
                }
            }
            // Only a request that passes the library's parameter check is sent; otherwise the
            // callback gets code 0 and a check-failed message.
            if (api.checkParams()) {
                openApi.execApi(api);
            } else {
                SdkLog.debug("api.checkParams() false");
                deliverPayResult(context, 0, "支付参数检查没通过", "", callback1);
            }
        }
    }

    @Override
    public void init(Context context, InitCallback callback) {
        // A repeated call returns without invoking the callback.
        if (initialized) {
            return;
        }
        openApi = OpenApiFactory.getInstance(context, appId);
        SdkLog.debug("weixin pay init callback, code:1");
        // Reports success with code 1 before the flag is set.
        deliverInitResult(context, 1, "", null, callback);
        initialized = true;
    }
}
