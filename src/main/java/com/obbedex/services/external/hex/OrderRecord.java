/*
 * Holds one order entry as plain public fields, each marked with SerializeOption and mapped by
 * JsonField to a snake_case key such as order_price or pay_method.
 */
package com.obbedex.services.external.hex;

public class OrderRecord {
    public OrderRecord() {
    }
    @SerializeOption
    @JsonField("order_price")
    public double orderPrice;
    @SerializeOption
    @JsonField("order_type")
    public int orderType;
    @SerializeOption
    @JsonField("product_name")
    public String productName;
    @SerializeOption
    @JsonField("status")
    public int status;
    @SerializeOption
    @JsonField("order_pay_type")
    public int orderPayType;
    @SerializeOption
    @JsonField("occurred_time")
    public String occurredTime;
    @SerializeOption
    @JsonField("pay_method")
    public String payMethod;
    @SerializeOption
    @JsonField("coin")
    public int coin;
}
