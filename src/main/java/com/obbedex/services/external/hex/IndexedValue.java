package com.obbedex.services.external.hex;

/**
 * Adds a position index to a name and value pair.
 */
public class IndexedValue extends NamedValue {
    public int index;
    /** The matrix order id and the game's order id of a queried order. */
    public String orderId;
    public String appOrderId;
}
