package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The item list starts empty rather than null, so callers can iterate even when "data" is absent.
 */
public class OrderListResponse2 extends BaseResponse {
    @SerializeOption
    @JsonField("data")
    public ArrayList<OrderItem> items = new ArrayList<>();

    public static class OrderItem {
        @SerializeOption
        @JsonField("orderid")
        public String orderId;

        @SerializeOption
        @JsonField("status")
        public int status;

        @SerializeOption
        @JsonField("coin")
        public int coin;

        @SerializeOption
        @JsonField("order_type")
        public int orderType;

        @SerializeOption
        @JsonField("occurred_time")
        public String occurredTime;

        /**
         * Unlike the other fields, this one keeps the JSON key as its name.
         */
        @SerializeOption
        @JsonField("pay_method")
        public String pay_method;

        @SerializeOption
        @JsonField("product_name")
        public String productName;
    }
}
