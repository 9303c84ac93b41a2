/*
 * Response model for a coin payment: a wrong-password reply carries the error count and remaining
 * chances, and the order id may come at top level or nested under data.
 */
package com.obbedex.services.external.hex;

public class CoinPayResponse extends BaseResponse {
    @SerializeOption
    @JsonField("error_count")
    public int errorCount;

    @SerializeOption
    @JsonField("remain_chance")
    public int remainChance;

    @SerializeOption
    @JsonField("orderid")
    public String orderId;

    @SerializeOption
    @JsonField("data")
    public CoinPayData data;

    public static class CoinPayData {
        @SerializeOption
        @JsonField("orderid")
        public String orderId;
    }
}
