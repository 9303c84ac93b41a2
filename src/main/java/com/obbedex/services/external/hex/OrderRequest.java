package com.obbedex.services.external.hex;

/**
 * Order request body; every field sits inside a nested "data" object. The field is pre-filled so
 * callers can set values without creating it first.
 */
public class OrderRequest extends BaseResponse {
    @JsonField("data")
    @SerializeOption
    public OrderData data = new OrderData();

    /**
     * Field names map to the snake_case JSON keys given by each JsonField, not to the Java names.
     */
    public static class OrderData {
        // notify_url
        @JsonField("notify_url")
        @SerializeOption
        public String notify_url;
        // product_count
        @JsonField("product_count")
        @SerializeOption
        public int productCount;
        // product_price
        @JsonField("product_price")
        @SerializeOption
        public double productPrice;
        // product_name
        @JsonField("product_name")
        @SerializeOption
        public String productName;
        // productid
        @JsonField("productid")
        @SerializeOption
        public int productId;
        // orderid
        @JsonField("orderid")
        @SerializeOption
        public String orderId;
    }
}
