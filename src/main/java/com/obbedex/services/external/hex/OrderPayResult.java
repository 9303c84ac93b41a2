/*
 * Response carrying an order id and integer pay result, mapped from JSON keys order_id and
 * pay_result.
 */
package com.obbedex.services.external.hex;

public class OrderPayResult extends BaseResponse {

    @JsonField("order_id")
    @SerializeOption
    public String orderId;

    @JsonField("pay_result")
    @SerializeOption
    public int payResult;
}
