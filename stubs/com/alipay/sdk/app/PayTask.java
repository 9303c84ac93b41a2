// Stand-in for the Alipay SDK's PayTask: no payment is made; payV2 answers "6001" (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * The real payV2 runs Alipay's payment and blocks until it ends; this one returns at once and
     * ignores its arguments.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available (stand-in)");
        result.put("result", "");
        return result;
    }
}
