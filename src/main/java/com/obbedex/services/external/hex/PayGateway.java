package com.obbedex.services.external.hex;

import android.content.Context;

public interface PayGateway {
    void pay(Context host, PayChannel payChannel, String ticket,
             double sku, String amount, String proxyPayUid, String gatewayUrl,
             PayOrder order, PayCallback host1, BackPressListener callback);

    void queryOrder(Context host, InitCallback callback);
}
