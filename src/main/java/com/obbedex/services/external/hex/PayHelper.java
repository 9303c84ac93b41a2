/*
 * Routes pay requests to a payment plugin executor. The static pay and isBridgeSupported go
 * through the instance held by the MPayBridge singleton, whose execute hands the params and a
 * wrapped callback to the executor stored earlier by setPayExecutor.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class PayHelper {
    private MPayPluginExecutor executor = null;


    public static boolean isBridgeSupported() {
        return MPayBridge.getInstance().getImpl().isPluginSupported();
    }

    public static boolean pay(String payParamsString, PayCallback callback) {
        return MPayBridge.getInstance().getImpl().execute(payParamsString, callback);
    }

    public final void setPayExecutor(MPayPluginExecutor executor) {
        if (executor == null) {
            return;
        }
        // Null and executors for other actions are ignored, leaving any earlier executor in place.
        if (executor.getAction() == Action.PAY) {
            this.executor = executor;
        }
    }

    public final boolean isPluginSupported() {
        // Any throwable from the plugin's isSupport is treated as unsupported.
        if (this.executor == null) {
            return false;
        }
        try {
            return this.executor.isSupport();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean execute(String payParamsString, PayCallback callback) {
        // Checks support through the bridge singleton's instance, not this instance.
        if (!isBridgeSupported()) {
            return false;
        }
        try {
            // Probes that the plugin Callback class loads; a failure is only printed and execution
            // continues.
            Class.forName("com.netease.mpay.plugin.Callback");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any throwable, including when no executor was set, returns false; true only means the
        // request was handed off, not that payment succeeded.
        try {
            this.executor.execute(payParamsString, new MPayBridge.NCallback(callback));
            return true;
        } catch (Throwable e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public interface PayCallback {
        void onPayResult(int code, String str);
    }
}
