/*
 * Receives a payment outcome as state code, message and extra string.
 */
package com.obbedex.services.external.hex;

public interface PayCallback {

	void onPayResult(int state, String message, String extra);
}
