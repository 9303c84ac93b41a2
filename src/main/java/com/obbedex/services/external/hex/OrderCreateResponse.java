/*
 * Response model for order creation; the order details sit under the JSON "data" key, each field
 * mapped by its JsonField name.
 */
package com.obbedex.services.external.hex;

public class OrderCreateResponse extends BaseResponse {

    @SerializeOption
    @JsonField("data")
    public OrderData data;

    public static class OrderData {
        @SerializeOption
        @JsonField("notify_url")
        public String notifyUrl;
        @SerializeOption
        @JsonField("orderid")
        public String orderId;
        @SerializeOption
        @JsonField("product_count")
        public int productCount;
        @SerializeOption
        @JsonField("productid")
        public int productId;
        @SerializeOption
        @JsonField("product_name")
        public String productName;
        /**
         * Read as a double while productCount and productId are ints.
         */
        @SerializeOption
        @JsonField("product_price")
        public double product_price;
    }
}
