/*
 * Marks one activity so that, if the system saves its state and later recreates it, a callback
 * runs shortly after the new instance is created. register records the activity's hashCode, stores
 * the callback and hooks application-wide lifecycle callbacks. When the recorded activity saves
 * its state, a boolean flag is written under restoreKey. When any activity is created from a
 * bundle holding that flag, a 600 ms timer calls the callback, unless the activity is finishing by
 * then. unregister records the given activity's hashCode and removes the lifecycle callbacks.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

/**
 * Activity 因内存回收被重建后, 延迟回调以恢复界面
 */
public class ActivityStateRestorer {
    private final String restoreKey;
    /**
     * hashCode of the one activity whose saved state gets the flag; 0 until register or unregister
     * records one.
     */
    private int savedActivityHash = 0;
    private RestoreCallback callback;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            restoreActivity(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            saveActivityState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public ActivityStateRestorer(String key) {
        // The prefix plus the caller's key makes the bundle entry, so restorers built with
        // different keys set and read separate flags in the same bundle.
        this.restoreKey = "NEED_RESTORE_" + key;
    }

    private void restoreActivity(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.getBoolean(this.restoreKey, false)) {
            return;
        }
        // Counts down 600 ms in 200 ms ticks; the ticks do nothing, so the only effect is onFinish
        // running about 600 ms after creation.
        new CountDownTimer(600, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // callback is read when the timer finishes, so the most recently registered
                // callback is used, and a finishing activity is skipped.
                if (!activity.isFinishing() && callback != null) {
                    callback.restore(activity);
                }
            }
        }.start();
    }

    private void saveActivityState(Activity activity, Bundle outState) {
        // Matches by hashCode rather than by reference; other activities pass through without the
        // flag.
        if (savedActivityHash == activity.hashCode()) {
            outState.putBoolean(restoreKey, true);
        }
    }

    public void unregister(Activity needSaveState) {
        if (needSaveState == null) {
            return;
        }
        // Records this activity's hashCode before detaching the listener from its application.
        savedActivityHash = needSaveState.hashCode();
        needSaveState.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void register(Activity activity, RestoreCallback callback) {
        // The callback is stored even when activity is null, but then no hash is recorded and
        // nothing is registered.
        this.callback = callback;
        if (activity == null) {
            return;
        }
        savedActivityHash = activity.hashCode();
        Application app = activity.getApplication();
        // Removing first means repeated register calls leave one registration instead of adding
        // the same listener twice, which would run each event twice.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    public interface RestoreCallback {
        void restore(Activity activity);
    }
}
