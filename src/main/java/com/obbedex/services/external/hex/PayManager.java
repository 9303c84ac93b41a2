/*
 * A process-wide facade that forwards init, pay and order calls to one PayChannelManager, a
 * LoginSaver created with each PayManager instance. release destroys that service and drops the
 * instance, so the next getInstance builds a fresh manager and service. stop only calls the
 * service's release and keeps both.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class PayManager {

    private static PayManager instance = new PayManager();

    private PayChannelManager payService = new LoginSaver();

    public static PayManager getInstance() {
        return instance != null ? instance : (instance = new PayManager());
    }

    public void release() {
        payService.destroy();
        instance = null;
    }

    public void init(Context context, AppConfig appConfig, InitCallback initCallback) {
        payService.init(context, appConfig, initCallback);
    }

    public void pay(Context context, PayChannel channel, String orderSn, double amount, String name, String desc, String openId, PayOrder extra, PayCallback callback) {
        // Passes a null BackPressListener to the full overload.
        pay(context, channel, orderSn, amount, name, desc, openId, extra, callback, null);
    }

    public void pay(Context context, PayChannel channel, String orderSn, double amount, String name, String desc, String openId, PayOrder extra, PayCallback callback, BackPressListener backPressListener) {
        payService.pay(context, channel, orderSn, amount, name, desc, openId, extra, callback, backPressListener);
    }

    public void checkOrder(Context activity, String appKey, String orderNo) {
        payService.initSdk(activity, appKey, orderNo);
    }

    public void setDebug(boolean debug) {
        // enabled is read as a static field of SdkLog, so this switches logging for the whole
        // process, not just this manager.
        SdkLog.enabled = debug;
    }

    public void stop() {
        payService.release();
    }
}
