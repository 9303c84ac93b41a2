/*
 * Keeps a repeating heartbeat for a game session using alarms. attach supplies the activity and
 * the AlarmManager. start stores the credentials, makes a session id and sets the first alarm two
 * minutes out; each alarm reaches HeartBeatReceiver, which calls sendHeartBeat. A successful
 * response sets the next alarm after the server's ttl seconds and a failure retries in two
 * minutes, while destroy stops the chain and cancels the pending alarm.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.TimeUnit;

import com.obbedex.services.external.hex.ConfigResponse2;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.UserManager;

public class HeartBeatManager {
  public static final HeartBeatManager INSTANCE = new HeartBeatManager();

  private AlarmManager alarmManager;
  private PendingIntent pendingIntent;
  private boolean running = true;

  public Activity activity;
  public String gameUserId;
  public String gameUserToken;
  public String sessionId;

  /**
   * The id is "mumu-" followed by the current wall-clock milliseconds.
   */
  public static String generateSessionId(int size) {
    return String.format("mumu-%s", System.currentTimeMillis());
  }

  public void sendHeartBeat() {
    Logger.log("HeartBeatMgr process: " + "");
    // Returning here ends the chain, since no new alarm is set: before attach, after destroy, or
    // while the API reports not ready.
    if (alarmManager == null || !running || MuMuApiImpl.getInstance().isNotReady()) {
      return;
    }
    SdkApiClient.getInstance().heartbeat(gameUserId, gameUserToken, sessionId,
        new ResponseCallback<ConfigResponse2>(activity) {
          @Override
          public void onFailure(final int errorCode, final String errorMessage) {
            Logger.log("HeartBeatMgr onError: " + "");
            if (UserManager.getInstance().isLoggedIn() && running && !MuMuApiImpl.getInstance().isNotReady()) {
              scheduleAlarm(TimeUnit.MINUTES.toMillis(2));
            }
          }

          @Override
          public void onData(final ConfigResponse2 response) {
            if (response != null && response.data != null && alarmManager != null && running && !MuMuApiImpl.getInstance().isNotReady()) {
              int ttl = response.data.ttl;
              Logger.log("HeartBeatMgr onSuccess: ttl = " + ttl);
              // ttl is in seconds, so a ttl of 300 schedules the next beat 300000 ms later.
              scheduleAlarm(ttl * 1000);
              EventTracker.trackHeartbeat(ttl * 1000);
            }
          }
        });
  }

  public void attach(Activity activity) {
    this.activity = activity;
    this.alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
  }

  private void scheduleAlarm(long ms) {
    if (activity == null) {
      return;
    }
    // The intent and request code are the same each time, so the PendingIntent matches the
    // previous one and AlarmManager.set replaces any alarm already pending for it, keeping one
    // heartbeat queued; the flag value differs for SDK 31 and above.
    final Intent intent = new Intent(activity, HeartBeatReceiver.class).setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
    int flags = 0;
    if (Build.VERSION.SDK_INT >= 31) {
      flags |= 167772160;
    } else {
      flags |= 134217728;
    }
    pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, flags);
    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ms, pendingIntent);
    }
  }

  public void start(final String gameUserId, String gameUserToken) {
    this.gameUserId = gameUserId;
    this.gameUserToken = gameUserToken;
    this.sessionId = generateSessionId(10);
    running = true;
    Logger.log("HeartBeatMgr start: gameUserId = " +
        gameUserId +
        "  sessionId = " +
        sessionId);
    scheduleAlarm(TimeUnit.MINUTES.toMillis(2));
  }

  /**
   * Passing false keeps the activity and AlarmManager, so start can be called again without
   * attach; the alarm is cancelled only if one was ever scheduled.
   */
  public void destroy(boolean destoryActivity) {
    Logger.log("HeartBeatMgr destory: " + "");
    if (destoryActivity) {
      activity = null;
    }
    running = false;
    gameUserId = null;
    gameUserToken = null;
    sessionId = null;
    if (alarmManager != null && pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
    }
  }
}
