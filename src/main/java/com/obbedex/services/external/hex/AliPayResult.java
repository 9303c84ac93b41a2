/*
 * Wraps the raw result map and copies three of its keys into fields only when parse is called.
 * Until parse runs, or when the map is null, the getter and toString see null for all three.
 */
package com.obbedex.services.external.hex;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2: resultStatus ("9000" paid, "8000" pending, "6001"
 * cancelled, others failed), result and memo.
 */
public class AliPayResult {
    private final Map<String, String> raw;
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> raw) {
        this.raw = raw;
    }

    public void parse() {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Prints the three values in braces; a key absent from the map prints as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
