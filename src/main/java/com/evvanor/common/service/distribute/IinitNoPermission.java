/*
 * Initializes a channel from an activity, init params and an IPlatformCallback.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.model.QxInitParams;

public interface IinitNoPermission {
	void initNoPermission(Activity activity, QxInitParams params, IPlatformCallback callback);
}
