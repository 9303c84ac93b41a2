/*
 * Carries an Alipay bridge result back to the caller. It holds the handler, the context and the
 * caller's callback, and on each result posts a PayResultRunnable with the raw code and message.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;

// Forwards the bridge pay result to the UI thread
class AliPayCallback implements PayHelper.PayCallback {
    AliPayCallback(AliPayHandler aliPayHandler, Context context, PayCallback payCallback) {
        this.handler = aliPayHandler;
        this.context = context;
        this.callback = payCallback;
    }

    final AliPayHandler handler;
    final Context context;
    final PayCallback callback;

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    @Override
    public void onPayResult(int code, String msg) {
        ((Activity) context).runOnUiThread(new PayResultRunnable(this, code, msg));
    }
}
