/*
 * Contract for a payment backend: setup through init and initConfig, starting a payment with pay,
 * reporting an outcome through notifyPayResult, and freeing resources with release.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public interface PayGateway {
    void pay(Context host, PayChannel payChannel, String ticket,
             double sku, String amount, String proxyPayUid, String gatewayUrl,
             PayOrder order, PayCallback host1, BackPressListener callback);

    void init(Context host, InitCallback callback);

    void initConfig(AppConfig appConfig);

    void release();

    void notifyPayResult(Context context, int code, String msg, PayCallback callback);
}
