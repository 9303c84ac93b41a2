/*
 * Channel extension that is hooked into the Application's attachBaseContext and onCreate steps.
 */
package com.evvanor.common.service.distribute;

import android.app.Application;
import android.content.Context;

public interface IApplication extends IChannel {
	public void attachBaseContext(Application application,Context base);
	public void applicationOnCreate(Application application);
}
