/*
 * Declares what a UI component exposes: two handlers, an int status, visibility and a dismiss
 * hook.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;

public interface UiCallback {
	Handler getHandler();

	int getStatus();
	void setStatus(int status);

	void setVisible(boolean visible);

	Handler getUiHandler();

	boolean isVisible();

	void onDismiss();

}
