/*
 * Tracks play time for anti-addiction limits through the single ScreenTimeListener held in
 * INSTANCE. start binds the host activity and its lifecycle callbacks, and onLogin supplies the
 * user. setDefendEnabled turns tracking on and starts a two-minute main-thread timer; each tick
 * adds elapsed time to LoginCache and lets checkCurfew schedule a report through WorkService.
 * uploadOnlineTime sends a duration to the server, subtracts it from the cache, stores the
 * returned remaining time and applies it while the activity is resumed, either warning the user or
 * forcing a notice. Pausing the host uploads and stops the timer, and destroying it clears the
 * session.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.activity.WorkService;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class ScreenTimeController {
    /**
     * The only instance; all tracking state is held inside it.
     */
    public static final ScreenTimeListener INSTANCE = new ScreenTimeImpl();

    /**
     * 防沉迷实现
     * 1) 每次上传时长后更新剩余时长限制
     * 2) 只有防沉迷校验通过之后才开始计算时长
     */
    private static class ScreenTimeImpl implements ScreenTimeListener {
        // 上传进行标记，防止重复上传
        private boolean uploading = false;
        // 防沉迷信息
        private ScreenTimeResponse screenTimeInfo;
        // 是否开启防沉迷检查
        private boolean defendEnabled;
        // 生命周期回调(退到后台，退出游戏)
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
        // 宿主的activity
        private Activity activity;
        // 在线计时的定时器
        private DelayedHandler onlineTimer;
        // 最近的在线开始时间
        private long onlineStartTime;
        // 防沉迷计算的appId
        private String appId;
        // 用户token
        private String userToken;
        // 用户uid
        private String uid;
        // 宵禁通知是否展示
        private boolean curfewNoticeShown = false;
        // 剩余时长不足是否展示
        private boolean remainNoticeShown = false;
        // 是否在游戏中
        private boolean resumed = false;
        // 剩余阈值，根据防沉迷信息计算，默认值不会触发判断
        private long remainLimit = Long.MAX_VALUE;

        // 累加在线时间
        private void accumulateOnlineTime(long duration) {
            // Read-add-write on the total stored per appId and uid, skipped whenever tracking is
            // invalid.
            if (isInvalid()) return;
            long saveTime = LoginCache.getOnlineTime(appId, uid);
            saveTime += duration;
            LoginCache.saveOnlineTime(appId, uid, saveTime);
        }

        // 准备上传防沉迷时长
        private void scheduleUpload(boolean allReport) {
            // The uploading flag blocks further reports until a response to uploadOnlineTime, or
            // clearSession, resets it.
            if (isInvalid() || uploading) return;
            uploading = true;
            long currentTime = LoginCache.getOnlineTime(appId, uid);
            WorkService.scheduleAntiAddictionReport(activity, currentTime, allReport);
        }

        // 判断宵禁
        private void checkCurfew() {
            if (isInvalid()) return;
            // Uses the device clock and the default time zone.
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            int hourOfDay = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);
            // 是否到了宵禁前15分钟
            if (hourOfDay == 21 && minute >= 45 && !curfewNoticeShown) {
                // 宵禁提前通知
                scheduleUpload(true);
                // The early report for 21:45 to 21:59 fires once per session; later ticks in that
                // window fall through to the ordinary thresholds. From 22:00 on, every tick
                // schedules again, subject to the uploading flag.
                curfewNoticeShown = true;
            } else if (hourOfDay > 21) {
                // 宵禁立刻上传自己的时长
                scheduleUpload(true);
            } else {
                // 缓存累积在线时间
                long onlineTime = LoginCache.getOnlineTime(appId, uid);
                // 在线超过10分钟后上传
                if (onlineTime >= 10 * 60 * 1000) {
                    // At 10 minutes or more a report is scheduled, and it becomes a full report
                    // from 30 minutes: 12 minutes gives false, 35 gives true. Below 10 minutes,
                    // remainLimit counts as minutes, so a limit of 5 triggers at 300000 ms.
                    scheduleUpload(onlineTime >= 30 * 60 * 1000);
                } else if (onlineTime >= remainLimit * 60 * 1000) {
                    // 剩余时长不足立刻上传
                    scheduleUpload(true);
                }
            }
        }

        /**
         * Applies the latest server answer once: the answer is dropped when it belongs to another
         * token, and it is always cleared at the end.
         */
        private void applyRemainTime() {
            ScreenTimeResponse information = screenTimeInfo;
            if (information == null) return;
            // 如果防沉迷信息不属于当前用户则丢弃
            if (userToken == null || (screenTimeInfo != null && !userToken.equals(screenTimeInfo.getUserToken()))) {
                screenTimeInfo = null;
                return;
            }
            // With no time left, the cached total is zeroed and the session ends before a notice
            // is shown with finished set. With 1 to 15 left, a single warning is shown per
            // session.
            if (screenTimeInfo.getScreenTimeInfo().getRemainTime() <= 0) {
                // 清空游戏时长
                LoginCache.saveOnlineTime(appId, uid, 0);
                // 清空临时数据
                clearSession();
                EventTracker.trackScreenTimeEnd();
                // 剩余时长不足，强制下线
                showNotice(activity, screenTimeInfo.getScreenTimeInfo().getNotice(), true);
            } else if (screenTimeInfo.getScreenTimeInfo().getRemainTime() <= 15 && !remainNoticeShown) {
                // 剩余时长不足，提醒
                DefendWarningToast.show(activity, screenTimeInfo.getScreenTimeInfo().getNotice(), 10000);
                remainNoticeShown = true;
            }
            screenTimeInfo = null;
        }

        /**
         * Every tracking step checks this. It is true if the activity is gone or finishing, if any
         * of token, appId or uid is empty, or if tracking is off.
         */
        private boolean isInvalid() {
            return activity == null || activity.isFinishing()
                    || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(uid)
                    || !defendEnabled;
        }

        /**
         * Posts only when the timer exists and is idle, so at most one tick is ever pending.
         */
        private void scheduleOnlineTimer() {
            if (isInvalid()) return;
            if (onlineTimer == null || !onlineTimer.idle) return;
            Logger.logWarn("record online time start......");
            onlineTimer.postTask(new Runnable() {
                @Override
                public void run() {
                    // A non-positive start time falls back to now.
                    if (onlineStartTime <= 0) onlineStartTime = SystemClock.elapsedRealtime();
                    long elapsedTime = SystemClock.elapsedRealtime() - onlineStartTime;
                    // Spans under two minutes are dropped. If onLogin or a resume reset the start
                    // time 30 seconds before the tick, those 30 seconds are not added.
                    if (elapsedTime >= 2 * 60 * 1000) {
                        // 实际在线时间超过2分钟的才计算
                        Logger.logWarn("record online time end ");
                        accumulateOnlineTime(elapsedTime);
                        // 计算是否满足宵禁条件
                        checkCurfew();
                    }
                    // Rescheduling works because the handler marked itself idle before running
                    // this task; once tracking turns invalid, the loop stops here.
                    onlineStartTime = SystemClock.elapsedRealtime();
                    // 再次请求定时器
                    scheduleOnlineTimer();
                }
            }, 2 * 60 * 1000);
        }

        /**
         * Resets the user and the per-session flags and stops the timer; activity, appId, the
         * callbacks, remainLimit and the cached totals are kept.
         */
        @Override
        public void clearSession() {
            this.userToken = null;
            this.uid = null;
            // 切换了用户，重新开始计算
            this.defendEnabled = false;
            this.curfewNoticeShown = false;
            // 防止上一次的在线回调无效
            this.uploading = false;
            this.remainNoticeShown = false;
            if (onlineTimer != null) {
                onlineTimer.cancelPending();
            }
        }

        /**
         * Sends duration with an id built from uid and appId by concatWithTimestamp. When tracking
         * is invalid, nothing is sent and uploading is left as it is.
         */
        @Override
        public void uploadOnlineTime(final long duration) {
            if (isInvalid()) return;
            // 更新剩余时长
            SdkApiClient.getInstance().updateScreenTime(userToken,
                    CommonUtils.concatWithTimestamp(uid, appId), duration,
                    new ResponseCallback<ScreenTimeResponse>(activity) {
                        @Override
                        public void onFailure(int errorCode, String reason) {
                            uploading = false;
                            Logger.logError("upload online time error : " + reason + " " + errorCode);
                            // Code 4010 switches tracking off, which makes isInvalid true and ends
                            // the timer loop at its next reschedule.
                            if (errorCode == 4010) {
                                // 防沉迷判定不通过
                                defendEnabled = false;
                            }
                        }

                        @Override
                        public void onData(ScreenTimeResponse data) {

                            // 重算剩余时长,多了的时长给0
                            long saveTime = LoginCache.getOnlineTime(appId, uid);
                            // Only the uploaded part is removed, so time added while the request
                            // was in flight stays: 15 cached minus 12 uploaded leaves 3. A
                            // negative result is clamped to 0.
                            long leftTime = (saveTime - duration) < 0 ? 0 : (saveTime - duration);
                            LoginCache.saveOnlineTime(appId, uid, leftTime);
                            // 同步阈值
                            remainLimit = data.getScreenTimeInfo().getRemainTime();
                            // 上报时长信息
                            EventTracker.trackScreenTimeUpdate(saveTime, remainLimit);
                            uploading = false;
                            screenTimeInfo = data;
                            // Stamping the current token lets applyRemainTime reject this answer
                            // after a user switch; while the host is not resumed, the answer waits
                            // for the next onActivityResumed.
                            screenTimeInfo.setUserToken(userToken);
                            if (resumed) {
                                applyRemainTime();
                            }
                        }
                    });
        }

        @Override
        public void showNotice(Activity activity, String content, boolean finished) {
            MultiLaunchActivity.startWithDataCancelable(activity, content, finished);
        }

        /**
         * Sets the user and restarts the start time, dropping stored server info tied to another
         * token; tracking still needs setDefendEnabled.
         */
        @Override
        public void onLogin(MuMuLoginInfo data) {
            this.userToken = data.getUserToken();
            this.uid = data.getUid();
            // 切换用户计算开始
            this.onlineStartTime = SystemClock.elapsedRealtime();
            if (userToken != null && screenTimeInfo != null) {
                if (!this.userToken.equals(screenTimeInfo.getUserToken())) {
                    this.screenTimeInfo = null;
                }
            }
        }

        /**
         * With tracking off, every purchase is allowed with an empty message. A server error also
         * allows it, with a null message, and toasts the reason only for nonzero codes. A reply
         * allows it only when its notice is empty.
         */
        @Override
        public void checkConsume(String roleId, int amountFee, final ConsumeCallback callback) {
            if (!defendEnabled) {
                callback.onResult(true, "");
                return;
            }
            SdkApiClient.getInstance().consumeScreenTime(userToken, roleId, amountFee,
                    new ResponseCallback<ScreenTimeResponse>(activity) {
                        @Override
                        public void onFailure(int errorCode, String reason) {
                            Logger.logError("consume limit check error : " + reason + " errCode : " + errorCode);
                            if (errorCode != 0) {
                                ToastUtils.showPlainMessage(reason);
                            }
                            // 出现错误就放行
                            callback.onResult(true, null);
                        }

                        @Override
                        public void onData(ScreenTimeResponse data) {
                            String notice = data.getScreenTimeInfo().getNotice();
                            callback.onResult(TextUtils.isEmpty(notice), notice);
                        }
                    });
        }

        /**
         * Must run before tracking can work, since it sets appId, activity and the timer. Previous
         * callbacks are unregistered first, so events are not handled twice.
         */
        @Override
        public void start(String appId, Activity activity) {
            // 宿主游戏信息
            this.appId = appId;
            this.activity = activity;
            // 定时上传时长
            this.onlineTimer = new DelayedHandler();
            // 注册生命周期回调
            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Adopts the resumed activity when none is held or the held one is finishing.
                    if (ScreenTimeImpl.this.activity == null || ScreenTimeImpl.this.activity.isFinishing()) {
                        ScreenTimeImpl.this.activity = activity;
                    }
                    // Only the tracked activity, matched by class name and hashCode, affects
                    // tracking.
                    if (!activity.getClass().getName().equals(ScreenTimeImpl.this.activity.getClass().getName())
                            || activity.hashCode() != ScreenTimeImpl.this.activity.hashCode()) {
                        return;
                    }
                    ScreenTimeImpl.this.resumed = true;
                    // Applies any reply that arrived while the app was in the background, then
                    // restarts the timer with a fresh start time if no tick is pending.
                    applyRemainTime();
                    if (onlineTimer != null && onlineTimer.idle) {
                        onlineStartTime = SystemClock.elapsedRealtime();
                        scheduleOnlineTimer();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (ScreenTimeImpl.this.activity == null || ScreenTimeImpl.this.activity.isFinishing()) {
                        ScreenTimeImpl.this.activity = activity;
                    }
                    if (!activity.getClass().getName().equals(ScreenTimeImpl.this.activity.getClass().getName())
                            || activity.hashCode() != ScreenTimeImpl.this.activity.hashCode()) {
                        return;
                    }
                    // Activity切换为后台既退出计算
                    ScreenTimeImpl.this.resumed = false;
                    // Leaving the foreground cancels the pending tick, so time since the last tick
                    // is not added; a full report is then scheduled.
                    if (onlineTimer != null) {
                        onlineTimer.cancelPending();
                    }
                    scheduleUpload(true);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroying the tracked activity clears the session and destroys the
                    // heartbeat.
                    if (!activity.getClass().getName().equals(ScreenTimeImpl.this.activity.getClass().getName())
                            || activity.hashCode() != ScreenTimeImpl.this.activity.hashCode()) {
                        return;
                    }
                    // 切换账号不会触发Destroy，退出应用才会触发，控制状态重置
                    ScreenTimeImpl.this.clearSession();
                    HeartBeatManager.INSTANCE.destroy(true);
                }
            };
            MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        /**
         * Needs start and onLogin first; otherwise isInvalid makes both calls below return at
         * once. Turning tracking off has the same effect on both calls.
         */
        @Override
        public void setDefendEnabled(boolean defendEnabled) {
            Logger.logWarn("user child defend enable? " + defendEnabled);
            this.defendEnabled = defendEnabled;
            // 上传一次时长
            scheduleUpload(true);
            // 开启报告回环
            scheduleOnlineTimer();
        }

        /**
         * Cancels the timer, unregisters the callbacks and drops the activity, so isInvalid stays
         * true until start runs again.
         */
        @Override
        public void stop() {
            if (onlineTimer != null) {
                onlineTimer.cancelPending();
            }
            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            activity = null;
        }

        /**
         * Main-looper handler holding at most one pending task; idle is true whenever nothing is
         * pending.
         */
        private static class DelayedHandler extends Handler {
            private boolean idle;
            private Runnable pendingTask;

            private DelayedHandler() {
                super(Looper.getMainLooper());
                idle = true;
            }

            public void cancelPending() {
                if (!idle) {
                    super.removeCallbacks(pendingTask);
                }
                idle = true;
            }

            /**
             * Replaces any pending task. The wrapper marks the handler idle before running the
             * task, so the task may post itself again.
             */
            public void postTask(final Runnable task, long delayMillis) {
                idle = false;
                if (pendingTask != null) {
                    super.removeCallbacks(pendingTask);
                }
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        cancelPending();
                        task.run();
                    }
                };
                super.postDelayed(pendingTask, delayMillis);
            }
        }
    }

    /**
     * success tells whether the purchase may go ahead; message carries the notice, or is empty or
     * null.
     */
    public interface ConsumeCallback {
        void onResult(boolean success, String message);
    }

    public interface ScreenTimeListener {
        /**
         * 清空所有的内部变量
         */
        void clearSession();

        /**
         * 上报时长
         */
        void uploadOnlineTime(long duration);

        /**
         * 显示通知
         */
        void showNotice(Activity activity, String content, boolean finished);

        /**
         * 同步用户状态
         */
        void onLogin(MuMuLoginInfo data);

        /**
         * 消费限制
         */
        void checkConsume(String roleId, int amountFee, ConsumeCallback callback);

        /**
         * 启动管理器
         */
        void start(String appId, Activity activity);

        /**
         * 设置防沉迷配置
         */
        void setDefendEnabled(boolean defendEnabled);

        /**
         * 关闭管理器
         */
        void stop();
    }

}
