/*
 * Forwards every received broadcast, whatever its action, to the shared HeartBeatManager's
 * sendHeartBeat.
 */
package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatReceiver extends BroadcastReceiver {

  public HeartBeatReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    HeartBeatManager.INSTANCE.sendHeartBeat();
  }
}
