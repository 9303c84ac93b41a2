/*
 * Runs as a background Service driven by Intent actions. Each start initializes the SDK and then
 * dispatches on the action: upload cached game events, report online time, or run the app-upgrade
 * flow. Static helpers build these Intents and either start the service directly or schedule it
 * through AlarmManager PendingIntents. For upgrades, a single listener mirrors download progress
 * in an ongoing notification. On error or completion the listener switches the notification's tap
 * action to a retry or install Intent aimed back at this service.
 */
package com.obbedex.services.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.obbedex.services.external.hex.ScreenTimeController;
import com.obbedex.services.external.hex.CommonUtils;
import com.obbedex.services.external.hex.GameEventCache;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.AppUpgrader;

public class WorkService extends Service {
    /**
     * Set when an upload alarm is scheduled and cleared only at the end of the upload task. Until
     * then, further scheduleGameEventUpload calls are ignored.
     */
    private static volatile boolean uploadPending;
    private AppUpgrader.UpgradeListener upgradeListener;
    private AsyncTask<String, Boolean, Boolean> uploadTask;
    /**
     * Held only by this service instance. If the service is recreated, the field starts out null
     * again and the retry action does nothing.
     */
    private UpgradeInfo upgradeInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Also run on each start command, so no action is handled before the application has been
        // passed to MuMuApiImpl.
        initSdk();
    }

    @Override
    public void onDestroy() {
        if (upgradeListener != null) {
            // Unregistering stops the controller from calling back into this destroyed service.
            AppUpgrader.controller.removeListener(upgradeListener);
            upgradeListener = null;
        }

        if (uploadTask != null) {
            // cancel(false) does not interrupt an upload that is already running; it only prevents
            // one that has not yet begun.
            uploadTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts a sticky service, it delivers a null Intent, and nothing is
        // dispatched in that case.
        if (intent == null) {
            return START_STICKY;
        }
        initSdk();

        // An unknown or null action falls through, and only the initialization above takes effect.
        String action = intent.getAction();
        if ("upload_game_event".equals(action)) {
            uploadGameEvent(intent);
        } else if ("action_upgrade".equals(action)) {
            bindUpgradeListener();
        } else if ("action_upgrade_install".equals(action)) {
            // Reached when the user taps the notification set up in onDownloaded.
            AppUpgrader.controller.install(WorkService.this);
        } else if ("action_upgrade_download".equals(action)) {
            // Retry only works after a download has started, because upgradeInfo is set in
            // onStart.
            if (upgradeInfo != null) {
                AppUpgrader.controller.startDownload(upgradeInfo, false);
            }
        } else if ("action_anti_addiction_report".equals(action)) {
            reportAntiAddiction(intent);
        }

        return START_STICKY;
    }


    /**
     * Starts the service at once rather than through an alarm, and the service then registers the
     * upgrade listener.
     */
    public static void startUpgrade(Context context) {
        Intent intent = new Intent(context, WorkService.class);
        intent.setAction("action_upgrade");
        context.startService(intent);
    }

    /**
     * 预约防沉迷数据上报
     *
     * @param context context
     * @param now     立即上报
     */
    public static void scheduleAntiAddictionReport(Context context, long ts, boolean now) {
        Intent intent = new Intent(context, WorkService.class);
        intent.setAction("action_anti_addiction_report");
        intent.putExtra("param_extra", ts);

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call overwrite the extras of the
        // existing PendingIntent. AlarmManager.set with an equal PendingIntent replaces the
        // earlier alarm, so only the latest ts gets reported.
        int workerId = 0;
        int flag;
        // From Android 12 (S), every PendingIntent must declare its mutability, and MUTABLE is
        // chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, workerId, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (now) {
            // 立刻上报
            ScreenTimeController.INSTANCE.uploadOnlineTime(ts);
        } else {
            // 延后预约上传
            long delay = CommonUtils.randomLong(5 * 60 * 1000L);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
            }
        }

    }

    /**
     * 上传游戏事件
     *
     * @param context context
     * @param sessionId sessId
     */
    public static void scheduleGameEventUpload(Context context, String sessionId) {
        if (uploadPending) {
            Logger.print("pending,skip work service launch request");
            return;
        }
        uploadPending = true;

        Intent intent = new Intent(context, WorkService.class);
        intent.setAction("upload_game_event");
        intent.putExtra("param_extra", sessionId);

        // Uses the same request code 0 as the anti-addiction alarm, but the action differs. The
        // two PendingIntents are therefore distinct and do not replace each other.
        int workerId = 0;
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, workerId, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // 600 * 1000 ms is 10 minutes of elapsed realtime after scheduling.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600 * 1000, pendingIntent);
        }
    }

    private void bindUpgradeListener() {
        // Created once per service instance and reused for every later upgrade request.
        if (upgradeListener == null) {
            upgradeListener = new AppUpgrader.UpgradeListener() {
                // Builder and manager are set in onStart; calls that arrive before it
                // leave the notification unchanged.
                private Notification.Builder builder;
                private NotificationManager notificationManager;

                @Override
                public void onStart(UpgradeInfo upgradeInfo) {
                    WorkService.this.upgradeInfo = upgradeInfo;
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // From Android O, notifications require a channel. Calling
                    // createNotificationChannel again with the same id does not create a
                    // duplicate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(new NotificationChannel(
                                    "upgrade", "Upgrade", NotificationManager.IMPORTANCE_LOW));
                        }
                        builder = new Notification.Builder(getApplicationContext(), "upgrade");
                    } else {
                        builder = new Notification.Builder(getApplicationContext());
                    }
                    // The title is the app label followed by the version, and progress starts at 0
                    // of 100.
                    builder.setOngoing(true)
                            .setContentTitle(WorkService.this.getApplicationInfo().
                                    loadLabel(WorkService.this.getPackageManager()).toString() + "  " + upgradeInfo.getVersion())
                            .setTicker(upgradeInfo.getTips())
                            .setContentText(upgradeInfo.getTips())
                            .setProgress(100, 0, false)
                            .setSmallIcon(com.obbedex.services.R.drawable.mumu_sdk_floatbt);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), com.obbedex.services.R.drawable.mumu_sdk_floatbt);
                    builder.setLargeIcon(icon);
                    updateNotification();
                }

                @Override
                public void onProgress(long downloaded, long total) {
                    if (builder != null) {
                        // Percentage of bytes downloaded: 2500000 of 10000000, for example, gives
                        // 25. The multiplication happens in long before the int cast, so large
                        // file sizes do not overflow.
                        int progress = (int) (downloaded * 100 / total);
                        builder.setProgress(100, progress, false);
                    }
                    updateNotification();
                }

                @Override
                public void onError(final int code, String message) {
                    // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                    // with the same code and Intent. onDownloaded uses a different action, so the
                    // two do not collide.
                    int reqCode = 10;
                    int flag;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
                    } else {
                        flag = PendingIntent.FLAG_CANCEL_CURRENT;
                    }

                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction("action_upgrade_download");
                    PendingIntent pendingIntent = PendingIntent.getService(WorkService.this, reqCode, intent, flag);

                    if (builder != null) {
                        // No longer ongoing, so the user can dismiss the notification or tap it to
                        // retry.
                        builder.setOngoing(false);
                        builder.setContentIntent(pendingIntent);
                        builder.setContentText(message);
                    }
                    updateNotification();
                }

                private void updateNotification() {
                    if (notificationManager == null) {
                        return;
                    }

                    // A fixed id, so each call replaces the same notification instead of adding a
                    // new one.
                    int id = 100;
                    Notification notification;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // Before JELLY_BEAN (API 16), Builder.build did not exist and
                        // getNotification produced the notification.
                        notification = builder.getNotification();
                    } else {
                        notification = builder.build();
                    }
                    // 显示通知
                    notificationManager.notify(id, notification);
                }

                @Override
                public void onDownloaded() {
                    // Install is requested at once. The notification then keeps an install action
                    // so the user can start it again from the tray.
                    AppUpgrader.controller.install(WorkService.this);

                    int reqCode = 10;
                    int flag;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
                    } else {
                        flag = PendingIntent.FLAG_CANCEL_CURRENT;
                    }

                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction("action_upgrade_install");
                    PendingIntent pendingIntent = PendingIntent.getService(WorkService.this, reqCode, intent, flag);

                    if (builder != null) {
                        builder.setOngoing(false);
                        builder.setContentIntent(pendingIntent);
                        builder.setProgress(100, 100, false);
                    }

                    updateNotification();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPaused() {

                }
            };
        }
        // Runs on every upgrade request with the same listener instance; the controller keeps its
        // listeners in a set, so a repeated add is ignored.
        AppUpgrader.controller.addListener(upgradeListener);
    }

    private void reportAntiAddiction(Intent intent) {
        // Falls back to 0 when the extra is missing.
        long ts = intent.getLongExtra("param_extra", 0);
        ScreenTimeController.INSTANCE.uploadOnlineTime(ts);
    }

    /**
     * 上传游戏统计数据
     *
     * @param intent intent
     */
    protected void uploadGameEvent(Intent intent) {
        // Only a RUNNING task blocks a new one; a task that is PENDING or FINISHED is replaced.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Logger.print("uploading,skip this request");
            return;
        }

        // If the extra is missing this is null, and the varargs array then holds a single null, so
        // upload is still called with null.
        String sessId = intent.getStringExtra("param_extra");
        uploadTask = new AsyncTask<String, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                if (strings.length > 0) {
                    GameEventCache.upload(strings[0]);
                }
                // Cleared on the pool thread after upload returns, which allows scheduling again.
                // volatile makes the change visible to other threads.
                uploadPending = false;
                return true;
            }
        };

        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing
        // it on the default serial executor.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessId);
    }

    private void initSdk() {
        // Called from onCreate and from every start command, so this must tolerate being called
        // repeatedly.
        MuMuApiImpl.setApplication(getApplication());
        try {
            // A NoClassDefFoundError from this call is swallowed, so the service keeps starting.
            R.init(this);
        } catch (NoClassDefFoundError e) {
        }
    }
}
