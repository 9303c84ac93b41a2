/*
 * Single-method callback that receives an OrderInfo result.
 */
package com.obbedex.services.external.hex;

public interface Callback2 {
    void onResult(OrderInfo result);
}
