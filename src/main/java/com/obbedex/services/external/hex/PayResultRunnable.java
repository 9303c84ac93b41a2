/*
 * Runs on the UI thread for AliPayCallback and reports the bridge result through the handler's
 * notifyPayResult.
 */
package com.obbedex.services.external.hex;

// Maps the bridge result code to a pay state and reports it
class PayResultRunnable implements Runnable {
    PayResultRunnable(AliPayCallback aliPayCallback, int i, String str) {
        this.outer = aliPayCallback;
        this.resultCode = i;
        this.message = str;
    }

    final AliPayCallback outer;
    final int resultCode;
    final String message;

    @Override
    public void run() {
        // Bridge code 0 gives state 1, 10 gives 2, 12 gives 3, and any other code gives 0. These
        // are the same state values that handleAliResult uses.
        int state = 0;
        int code = resultCode;
        if (code == 0) {
            state = 1;
        } else if (code == 10) {
            state = 2;
        } else if (code == 12) {
            state = 3;
        }
        outer.handler.notifyPayResult(outer.context, state, message, outer.callback);
    }
}
