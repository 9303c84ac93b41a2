package com.obbedex.services.external.hex;

/**
 * Order request body; every field sits inside a nested "data" object. The field is pre-filled so
 * callers can set values without creating it first.
 */
public class OrderRequest extends BaseResponse {
    @JsonName("data")
    @SerializeOption
    public OrderData data = new OrderData();

    /**
     * Field names map to the snake_case JSON keys given by each JsonName, not to the Java names.
     */
    public static class OrderData {
        // notify_url
        @JsonName("notify_url")
        @SerializeOption
        public String notify_url;
        // product_count
        @JsonName("product_count")
        @SerializeOption
        public int productCount;
        // product_price
        @JsonName("product_price")
        @SerializeOption
        public double productPrice;
        // product_name
        @JsonName("product_name")
        @SerializeOption
        public String productName;
        // productid
        @JsonName("productid")
        @SerializeOption
        public int productId;
        // orderid
        @JsonName("orderid")
        @SerializeOption
        public String orderId;
    }
}
