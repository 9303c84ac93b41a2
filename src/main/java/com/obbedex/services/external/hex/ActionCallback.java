/*
 * Declares three callbacks: an action trigger, an integer result code, and a change carrying dWnd.
 */
package com.obbedex.services.external.hex;

interface ActionCallback {

	void onAction();
	
	void onResult(int resultCode);
	
	void onChanged(int dWnd);
}
