/*
 * Holds one payment handler per PayChannel and forwards setup, payment and release to them. The
 * constructor fills the map from ChannelFactory. init configures each handler and reports the
 * channel types they made available, and pay dispatches to the handler for the requested channel.
 * destroy empties and drops the map, and subclasses supply initSdk.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class PayChannelManager {

    /**
     * Keyed by channel type; a type for which the factory returns null gets no entry, so pay for
     * it only logs.
     */
    protected HashMap<PayChannel, BasePayHandler> channels = new HashMap();

    public PayChannelManager() {
        final PayChannel[] values = PayChannel.values();
        for (PayChannel type : values) {
            if (ChannelFactory.createChannel(type) == null) {
                SdkLog.debug("ChannelFactory.createChannel " + type + " null");
            } else {
                // createChannel is called a second time here, so the stored handler is the result
                // of this call, not of the null check above.
                channels.put(type, ChannelFactory.createChannel(type));
            }
        }
    }

    public abstract void initSdk(Context context, String appId, String appKey);

    public void destroy() {
        channels.clear();
        // After destroy the map is null, so init, pay and release on this instance throw; a new
        // manager is needed.
        channels = null;
        HttpRequests.obtain("UniMatrixSDK").release();
        ChannelFactory.reset();
    }

    public void init(Context applicationContext, AppConfig config, final InitCallback callback) {
        HttpRequests.obtain("UniMatrixSDK").init(applicationContext, new PairPredicate() {
            @Override
            public boolean matches(String o1, String o2) {
                return false;
            }
        });
        // The outcome is decided right after this loop, so only types reported by init callbacks
        // that have already run are counted. For example, handlers reporting [A] and nothing give
        // code 1 with [A].
        final List<PayChannel> availableChannels = new ArrayList<>();
        for (PayChannel next : channels.keySet()) {
            channels.get(next).initConfig(config);
            channels.get(next).init(applicationContext, new InitCallback() {
                @Override
                public void onInitResult(int resultCode, String msg, PayChannel[] channels) {
                    if (channels != null && channels.length != 0) {
                        availableChannels.addAll(Arrays.asList(channels));
                    }
                }
            });
        }

        int resultCode;
        String msg;
        PayChannel[] result = new PayChannel[availableChannels.size()];
        // Code 1 "success" is sent when some channel reported an available type, and code 0 "fail"
        // when none did; the array is empty in the second case.
        if (!availableChannels.isEmpty()) {
            resultCode = 1;
            msg = "success";
            availableChannels.toArray(result);
        } else {
            resultCode = 0;
            msg = "fail";
        }
        callback.onInitResult(resultCode, msg, result);
    }

    public void pay(Context activity, PayChannel payType, String orderId, final double orderPrice,
                    String orderCurreny, String productId, String productName, PayOrder payConfig,
                    final PayCallback callback, BackPressListener backPressListener) {
        if (channels.containsKey(payType)) {
            BasePayHandler basePay = channels.get(payType);
            // A null order config is replaced with a default PayOrder, so neither the log line nor
            // the handler receives null.
            if (payConfig == null) {
                payConfig = new PayOrder();
            }
            final String logContent = String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s",
                    new Object[]{payType, AppConstants.sessionKey, orderId, orderPrice, orderCurreny,
                            productId, productName, payConfig});
            SdkLog.debug(logContent);

            basePay.pay(activity, payType, orderId, orderPrice, orderCurreny, productId, productName, payConfig, callback, backPressListener);
        } else {
            SdkLog.info("not instance " + payType);
        }
    }

    public void release() {
        for (PayChannel channel : channels.keySet()) {
            channels.get(channel).release();
        }
    }

}
