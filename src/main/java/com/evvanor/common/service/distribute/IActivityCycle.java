/*
 * Lets a channel receive the host activity's lifecycle, activity-result, configuration and
 * new-intent events on top of the IChannel contract.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCycle extends IChannel {
	public void onRestart(Activity context);

	public void onStart(Activity context);

	public void onStop(Activity context);

	public void onResume(Activity context);

	public void onPause(Activity context);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	public void onNewIntent(Intent intent);
}
