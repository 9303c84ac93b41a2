/*
 * Maps the cash order history reply into a list of order rows, each field read from the JSON key
 * named by its JsonField annotation.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Reply of wallet/order/history: the player's cash orders (OrderListResponse2 holds the coin
 * orders). The item list starts empty rather than null.
 */
public class OrderListResponse extends BaseResponse {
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
        @JsonField("order_price")
        public double orderPrice;

        @SerializeOption
        @JsonField("occurred_time")
        public String occurredTime;

        /**
         * Unlike the other fields, this one keeps the JSON key's underscore spelling as its Java
         * name.
         */
        @SerializeOption
        @JsonField("pay_method")
        public String pay_method;

        @SerializeOption
        @JsonField("product_name")
        public String productName;
    }
}
