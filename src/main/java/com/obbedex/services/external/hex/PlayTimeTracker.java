/*
 * Measures foreground time for a uid and role and reports it through
 * AnalyticsEvents.reportOnlineTime. Lifecycle callbacks track resumed activities: the first resume
 * starts the clock and schedules periodic reports, and the last pause cancels the timer and
 * reports. Each report covers the time since the previous report or resume, then resets the start.
 * recordSession must run after construction to set the ids, and reports are skipped while uid or
 * roleId is empty. endSession runs when an activity of the constructing class is destroyed; it
 * reports, then clears the ids.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * 用户在线时长统计
 */
public class PlayTimeTracker {

    private String uid;

    private String roleId;

    private String extraF;

    private String extraG;

    private String extraH;

    private String extraI;

    private String configKey;

    private String activityName;

    /**
     * Hash codes of resumed activities; empty means nothing is in the foreground. The constructing
     * activity is counted from the start.
     */
    private HashSet<Integer> activityHashes;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * elapsedRealtime at the start of the unreported span.
     */
    private long lastResumeTime;

    private DelayedTaskHandler handler;

    private boolean hasMissingIds() {
        return TextUtils.isEmpty(this.uid) || TextUtils.isEmpty(this.roleId);
    }

    /**
     * Posts a report after the configured interval in seconds, or 600 when that value is not
     * positive. Each run re-schedules itself, so reports repeat until the handler is cancelled;
     * for example, 300 posts after 300000 ms.
     */
    private void scheduleReport() {
        if (hasMissingIds()) {
            return;
        }
        final long onlineTimeInterval = LoginCache.getUploadOnlineTimeInterval(this.configKey);
        long interval = onlineTimeInterval > 0 ? onlineTimeInterval : 10 * 60;//default 10m
        if (this.handler != null) {
            this.handler.postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    reportDuration();
                    scheduleReport();
                }
            }, interval * 1000);
        }
    }

    /**
     * Reports whole seconds since lastResumeTime only above 60; for example, 150000 ms gives 150.
     * The start is reset either way, so a short span is never counted later.
     */
    private void reportDuration() {
        if (hasMissingIds()) {
            return;
        }
        if (lastResumeTime > 0) {
            final long flightTime = (SystemClock.elapsedRealtime() - lastResumeTime) / 1000;
            if (flightTime > 60) {// > 60s report
                AnalyticsEvents.reportOnlineTime(this.uid, this.roleId, this.extraF, this.extraG, this.extraH, this.extraI, flightTime);
            }
        }
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    public PlayTimeTracker(Activity activity, String key) {
        this.configKey = key;
        this.activityName = activity.getClass().getName();
        if (lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (handler != null) {
            handler.cancel();
        }
        activityHashes = new HashSet<>();
        activityHashes.add(activity.hashCode());
        handler = new DelayedTaskHandler();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass().getName().equals(activityName)) {
                    endSession();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the step from no resumed activity restarts the clock, so moving between
                // activities keeps one span.
                if (activityHashes.isEmpty()) {
                    lastResumeTime = SystemClock.elapsedRealtime();
                }
                activityHashes.add(activity.hashCode());

                if (handler != null && handler.isIdle()) {
                    scheduleReport();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityHashes.remove(activity.hashCode());

                // The timer is cancelled before reporting, so a pending report cannot repeat this
                // span.
                if (activityHashes.isEmpty()) {
                    if (handler != null) {
                        handler.cancel();
                    }
                    reportDuration();

                }
            }
        };
        MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        this.lastResumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stops callbacks and the timer without a final report; ids and the current span are left
     * unchanged.
     */
    public void release() {
        if (lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Ignores an empty uid or roleId with a warning. A changed uid or role first reports the span
     * under the old ids, which does nothing when they were unset. Reporting starts if none is
     * pending.
     */
    void recordSession(String uid, String roleId, String extraF, String extraG, String extraH, String extraI) {
        if (handler == null) {
            SdkLog.logD(new Object[]{"please do init first"});
            return;
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(roleId)) {
            SdkLog.logW("IllegalArgument: uid,roleId,skip this request");
            return;
        }
        if (!uid.equals(this.uid) || !roleId.equals(this.roleId)) {
            reportDuration(); //上报之前会话
        }
        this.uid = uid;
        this.roleId = roleId;
        this.extraF = extraF;
        this.extraG = extraG;
        this.extraH = extraH;
        this.extraI = extraI;
        if (handler.isIdle()) {
            scheduleReport();
        }
    }


    void endSession() {

        reportDuration();
        this.uid = null;
        this.roleId = null;
        this.extraF = null;
        this.extraG = null;
        this.extraH = null;
        this.extraI = null;
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Main-looper handler holding at most one pending task; idle is true when none is pending.
     * Posting replaces the previous task, and the wrapper marks the handler idle before running
     * the task, so a self-rescheduling task sets it busy again.
     */
    private static class DelayedTaskHandler extends Handler {
        private boolean idle = true;
        private Runnable pendingTask;

        private DelayedTaskHandler() {
            super(Looper.getMainLooper());
        }

        private void cancel() {
            if (!idle) {
                super.removeCallbacks(pendingTask);
            }
            idle = true;
        }

        private void postDelayedTask(final Runnable task, long delayMillis) {
            idle = false;
            if (pendingTask != null) {
                super.removeCallbacks(pendingTask);
            }
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    DelayedTaskHandler.this.cancel();
                    task.run();
                }
            };
            super.postDelayed(pendingTask, delayMillis);
        }

        private boolean isIdle() {
            return idle;
        }
    }

}
