/*
 * Carries one created matrix order from order creation to the status query. All fields are public
 * and stay null until the creator fills them.
 */
package com.obbedex.services.external.hex;

/**
 * A matrix order created on the pay server (BasePayHandler.createMatrixOrder): the game's and the
 * server's order ids, the server's order string for the pay SDK ("order_info") and the order the
 * game asked for. value holds the matrix order id, the last segment of the status query URL.
 */
public class OrderInfo extends NamedValue {
    public String appOrderId;
    public String matrixOrderId;
    public String orderInfo;
    public PayOrder payOrder;
}
