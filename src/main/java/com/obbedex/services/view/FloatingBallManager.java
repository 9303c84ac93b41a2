/*
 * Shows a draggable floating ball over one host activity as an application-panel window, together
 * with a drop target at the bottom and a guide dialog for hiding the ball. FloatingBallManager is
 * an eager singleton. showBall registers lifecycle callbacks on the first call, creates the nested
 * FloatingBall or shows it again, then fetches web tokens; their success syncs cookies and then
 * fetches notification config for the ball. FloatingBall's touch handler drives a state machine
 * (IDLE, MOVING, ANIM, HIDE) next to a LOCK/UNLOCK flag. A one-second press toggles the lock, a
 * drag moves the ball and reveals the drop target, and a release snaps the ball to a side and may
 * hide it. The lifecycle callbacks track whether the host is resumed, re-show the ball after the
 * host is recreated and release it when the host is destroyed.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.GlobalLogs;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.LoginFlags;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.NotificationsResponse;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.ScreenTimeController;
import com.obbedex.services.external.hex.ShareLoginStore;
import com.obbedex.services.external.hex.SystemUiHelper;
import com.obbedex.services.external.hex.UserInfoResponse;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.UserProfile;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.WebTokenResponse;
import com.obbedex.services.external.hex.X86DeviceChecker;
import com.obbedex.services.floating.FloatingGuideDialog;
import com.obbedex.services.floating.FloatingHideView;
import com.obbedex.services.floating.ShakeDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Single owner of the current FloatingBall and of the Application used for lifecycle callbacks and
 * cookie syncing.
 */
public class FloatingBallManager {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static FloatingBallManager instance = new FloatingBallManager();
    /**
     * Null until attachApplication runs. fetchUserInfo returns early while it is null, and the
     * popup page is only opened when it is set.
     */
    private Application application = null;
    /**
     * Created on the first showBall and reset to null by releaseIfHost when its host activity is
     * destroyed. The next showBall then builds a new ball.
     */
    private FloatingBall floatingBall = null;

    /**
     * Holds the ball view, the drop-target view, their window params and the press/lock state for
     * one host activity at a time. It is the touch listener of its own ball view.
     */
    public static class FloatingBall implements View.OnTouchListener {
        private MuMuBallView ballView = null;
        private MuMuBallTipsViewLeft leftTipsView = null;
        private MuMuBallTipsViewRight rightTipsView = null;
        private FloatingHideView hideIconView = null;
        private FloatingGuideDialog dialog = null;
        private WindowManager windowManager = null;
        /**
         * Window position of the ball in pixels. Because gravity is START, x counts from the start
         * edge. Every move and snap frame writes here and then calls updateViewLayout.
         */
        private WindowManager.LayoutParams ballParams = null;
        private WindowManager.LayoutParams hideParams = null;
        /**
         * Weak, so the ball does not keep a destroyed activity reachable. It is cleared in release
         * and replaced in each setupBall.
         */
        private WeakReference<Activity> activityRef = null;
        private ObjectAnimator slideAnimator = null;
        private ShakeDetector sensorListener = null;
        /**
         * The pending auto-hide runnable, kept so that scheduleAutoHide and hideWindow can remove
         * it before it runs.
         */
        private Runnable hideTask = null;
        public enum BallState {
            IDLE, MOVING, ANIM, HIDE
        }
        /**
         * IDLE is at rest, MOVING is being dragged, ANIM is a snap animation in progress (all
         * touches are swallowed), and HIDE means auto-hide has tucked the ball against an edge.
         */
        private BallState state = BallState.IDLE;
        public enum LockState {
            UNLOCK, LOCK
        }
        /**
         * LOCK stops dragging and side snapping. Holding the ball for 1000 ms toggles it through
         * lockTask or unlockTask.
         */
        private LockState lockState = LockState.UNLOCK;
        /**
         * Distance a finger must travel on either axis before a press becomes a drag.
         */
        private int touchSlop = 0;
        private float lastRawX, lastRawY = 0;
        private boolean pressed, showing = false;
        /**
         * hashCode of the host activity. onResumeChanged and isHostActivity compare against it to
         * ignore other activities.
         */
        private int activityHash = 0;
        private Handler handler = null;
        private Runnable lockTask = null;
        private Runnable unlockTask = null;
        /**
         * Reset to true on each ACTION_DOWN and set to false by unlockTask, so the release that
         * ends an unlocking hold is not also taken as a click.
         */
        private boolean canUnlock = true;
        /**
         * True when the last drag frame left the ball over the drop target, or when a shake asks
         * to hide. showDialog reads it and clears it.
         */
        private boolean overHideIcon = false;
        /**
         * Copy of LoginCache.isIgnoreFloatingHideGuide(). When true, hiding skips the guide
         * dialog.
         */
        private boolean lockEnabled = false;

        /**
         * Position the next setupBall starts from. hideWindow and the guide's onCancel copy it
         * from downX/downY, so a ball dropped on the target comes back where the drag began.
         */
        private int savedX, savedY = 0;
        /**
         * Ball position captured at the last ACTION_DOWN, or at a shake, before any movement.
         */
        private int downX, downY = 0;

        /**
         * Kept in step with the host's resume/pause callbacks. Shakes are ignored while it is
         * false.
         */
        private boolean resumed = true;

        /**
         * Reused scratch rect, so no new object is allocated on every drag frame.
         */
        private Rect visibleRect = new Rect();


        /**
         * setup ball
         * @param activity activity
         */
        public void setupBall(Activity activity) {
            // Rebuilds every view and window param for the given activity. show always calls
            // release before this when an earlier view exists.
            activityHash = activity.hashCode();
            // Taken from the activity, not the application, because a TYPE_APPLICATION_PANEL
            // window needs the activity window's token. A bad token surfaces as the
            // BadTokenException caught in show.
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

            ballView = new MuMuBallView(activity);
            rightTipsView = (MuMuBallTipsViewRight) ballView.findViewById(R.id.mumu_sdk_ball_tips_view_right);
            leftTipsView = (MuMuBallTipsViewLeft) ballView.findViewById(R.id.mumu_sdk_ball_tips_view_left);

            ballView.findViewById(R.id.mumu_sdk_ball_view_container);
            ballView.setOnTouchListener(this);

            ballParams = new WindowManager.LayoutParams();
            ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // Not focusable, so keys and the IME keep going to the game's own window.
            ballParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            ballParams.format = PixelFormat.RGBA_8888;
            ballParams.gravity = Gravity.START;
            SystemUiHelper.applyCutoutMode(activity, ballParams);
            // 0,0 on the very first show; after a hide it is the position saved from downX/downY.
            ballParams.x = savedX;
            ballParams.y = savedY;
            ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

            // Main-looper handler that runs the delayed long-press tasks. release and each
            // ACTION_UP/CANCEL cancel them.
            handler = new Handler(Looper.getMainLooper());
            // Runs 1000 ms after ACTION_DOWN on an unlocked ball unless a drag or release cancels
            // it first. It toasts, may queue the unlock hint, sets LOCK, shows the lock indicator
            // and snaps.
            lockTask = new Runnable() {
                @Override
                public void run() {
                    if (ballView == null) {
                        return;
                    }
                    Toast.makeText(ballView.getContext(), ballView.getContext().getString(R.string.mumu_sdk_ball_view_tips_toast_lock), Toast.LENGTH_SHORT).show();
                    if (LoginCache.shouldShowBallUnlockTips()) {
                        if (!ballView.hasVisibleTips()) {
                            // Passes true unless the ball is at the right edge and not also at the
                            // left edge.
                            if (isAtLeftEdge() || !isAtRightEdge()) {
                                ballView.switchQueuedTips(true);
                            } else {
                                ballView.switchQueuedTips(false);
                            }
                        }
                        ballView.queueUnlockTip(false);
                    }
                    ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    lockState = LockState.LOCK;
                    updateLockTips(true);
                    // Snaps here because the coming ACTION_UP sees LOCK and skips its own
                    // snapToSide call.
                    snapToSide();
                }
            };
            // Runs after a 1000 ms hold on a locked ball. canUnlock is cleared before the null
            // check so that the release ending this hold never calls onBallClick.
            unlockTask = new Runnable() {
                @Override
                public void run() {
                    canUnlock = false;
                    if (ballView == null) {
                        return;
                    }
                    Toast.makeText(ballView.getContext(), ballView.getContext().getString(R.string.mumu_sdk_ball_view_tips_toast_unlock), Toast.LENGTH_SHORT).show();
                    lockState = LockState.UNLOCK;
                    ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    updateLockTips(false);
                }
            };
            if (LoginCache.shouldShowBallLockTips()) {
                ballView.switchQueuedTips(true);
            }

            if (activityRef != null) {
                activityRef.clear();
            }
            activityRef = new WeakReference<>(activity);

            // Must come after windowManager is assigned above, otherwise getScreenHeight would
            // return 0.
            hideParams = FloatingHideView.createLayoutParams(activity, getScreenHeight());
            // Any old drop target was already removed by release, so only the reference and the
            // overlap flag are reset here.
            hideIconView = null;
            overHideIcon = false;
            dialog = null;

            lockEnabled = LoginCache.isIgnoreFloatingHideGuide();

            // At most one detector exists at a time. release stops it and nulls it when the
            // activity is still reachable, so a later setup creates it again.
            if (!X86DeviceChecker.isSpecialBuild() && sensorListener == null) {
                sensorListener = new ShakeDetector(new ShakeDetector.ShakeListener() {
                    @Override
                    public void onShake() {
                        // A shake while the ball is visible is turned into a drop on the target:
                        // the current position is recorded as downX/downY so that hideWindow saves
                        // it, then showDialog runs. A shake while hidden shows the ball again.
                        if (!resumed) {
                            return;
                        }
                        if (dialog != null && dialog.isShowing()) {
                            return;
                        }

                        if (showing) {
                            overHideIcon = true;
                            if (ballParams != null) {
                                downX = ballParams.x;
                                downY = ballParams.y;
                            }
                            showDialog();

                        } else {
                            restoreIfNeeded();
                        }
                    }
                });
                sensorListener.setListening(activity, true);
            }

        }

        /**
         * Updates the flag only for the host activity; pauses and resumes of other activities are
         * ignored.
         */
        public void onResumeChanged(Activity activity, boolean resumed) {
            if (activityHash == activity.hashCode()) {
                this.resumed = resumed;
            }
        }

        public MuMuBallView getBallView() {
            return ballView;
        }

        /**
         * 显示
         */
        public void show(Activity activity) {
            Logger.info("MuMuFloatingManager", "show: mShowing = " + showing);
            // showing is set before setupBall, so a nested or repeated call returns here. Only
            // hideWindow and the BadTokenException path reset it.
            if (showing) {
                return;
            }
            showing = true;

            // A leftover view means an earlier setup was never released. Releasing it first
            // detaches its window, sensor and pending tasks.
            if (ballView != null) {
                release();
            }

            setupBall(activity);

            try {
                if (windowManager != null) {
                    windowManager.addView(ballView, ballParams);
                    SystemUiHelper.syncSystemUiVisibility(activity, ballView);
                }

                state = BallState.IDLE;

                // Posted so that the snap runs after the view has been laid out, when its width
                // used by the edge checks is known.
                ballView.post(new Runnable() {
                    @Override
                    public void run() {
                        snapToSide();
                    }
                });
            } catch (WindowManager.BadTokenException exception) {
                Logger.error("MuMuFloatingManager", "show: add ball crash");
                // Resets the flag and references so that a later show on a valid activity can try
                // again.
                showing = false;
                windowManager = null;
                ballView = null;

                exception.printStackTrace();
                return;
            }

            // Unregisters before registering, so repeated shows do not add this ball a second
            // time.
            GlobalLogs.global.unregister(this);
            GlobalLogs.global.register(this);
        }

        private void hideWindow () {
            Logger.info("MuMuFloatingManager", "hide: mShowing = " + showing);
            // The lock is cleared even when nothing is removed, so the next show always starts
            // unlocked.
            lockState = LockState.UNLOCK;

            // A ball that was never attached, or is already detached, leaves showing and the saved
            // position untouched.
            if (ballView == null || !ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }

            if (!showing) {
                return;
            }
            showing = false;

            if (windowManager != null) {
                windowManager.removeView(ballView);
            }

            if (hideTask != null && ballView != null) {
                ballView.removeCallbacks(hideTask);
            }

            GlobalLogs.global.unregister(this);

            // Saves the position from the start of the last press, not the current one, so after a
            // drop on the target the ball reappears where the drag began.
            if (ballParams != null) {
                savedX = downX;
                savedY = downY;
            }
        }

        public void release() {
            // Pending lock/unlock tasks are removed first so that they cannot toast or snap on a
            // view being torn down.
            if (handler != null) {
                handler.removeCallbacks(lockTask);
                handler.removeCallbacks(unlockTask);
            }

            hideWindow();

            try {
                // Failures in the removal steps are logged and skipped, so the reference resets
                // after the try block always run.
                if (windowManager != null && hideIconView != null) {
                    windowManager.removeView(hideIconView);
                }
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                setHideIconVisible(false);
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (sensorListener != null && activity != null) {
                        sensorListener.setListening(activity, false);
                        sensorListener = null;
                    }
                    activityRef.clear();
                    activityRef = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulled last. Every method guards on ballView or windowManager, so callbacks arriving
            // later become no-ops.
            ballView = null;
            windowManager = null;
            overHideIcon = false;
        }

        /**
         * 重新显示浮球
         */
        public void restoreIfNeeded() {
            // Does nothing when the ball was released (activityRef is null) or the host is
            // finishing. show itself returns early if the ball is already showing.
            if (activityRef != null) {
                try {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        show(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * During a drag, moves a visible tip to the other side when it would run off screen.
         * Example: screen 1080, tip width 300, ball width 100; at x=530, 530+300+250=1080 reaches
         * the width, so switchQueuedTips(false) is called.
         */
        private void updateTipsVisibility(float targetX, float targetY) {
            if (ballView == null) {
                return;
            }
            if (leftTipsView == null || rightTipsView == null) {
                return;
            }

            //检查文本框显示状态
            if (leftTipsView.getVisibility() != View.VISIBLE && rightTipsView.getVisibility() != View.VISIBLE) {
                return;
            }

            //检查显示大小
            Rect rect = visibleRect;
            if (rightTipsView.getVisibility() == View.VISIBLE) {
                rightTipsView.getGlobalVisibleRect(rect);
                float ballViewRight = targetX + (rect.right - rect.left) + ballView.getViewWidth() * 2.5f;
                if (ballViewRight >= ViewUtils.getScreenWidth(ballView.getContext())) {
                    ballView.switchQueuedTips(false);
                }
            } else if (leftTipsView.getVisibility() == View.VISIBLE) {
                leftTipsView.getGlobalVisibleRect(rect);
                // The left tip is flipped once the ball comes within one ball width of the start
                // edge.
                if (targetX <= ballView.getViewWidth()) {
                    ballView.switchQueuedTips(true);
                }
            }
        }

        /**
         * 移动悬浮球
         * @param dx 偏移量X
         * @param dy 偏移量Y
         */
        private void moveBy(float dx, float dy) {
            if (ballParams == null) {
                return;
            }

            int x, y;
            // Deltas are truncated to int on every event, so 2.7 px moves the ball by 2 and the
            // fractions are dropped.
            x = ballParams.x + (int) dx;
            y = ballParams.y + (int) dy;

            updatePosition(x, y);
        }

        private void updatePosition(int x, int y) {
            // Returns silently once the view is detached, so animation frames that arrive after a
            // hide do nothing.
            if (ballView == null || !ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }
            if (ballParams == null) {
                return;
            }
            if (windowManager == null) {
                return;
            }

            //移动浮球
            ballParams.x = x;
            ballParams.y = y;
            windowManager.updateViewLayout(ballView, ballParams);
        }

        /**
         * 更新锁定隐藏状态
         * @param lock 是否锁定
         */
        private void updateLockTips(boolean lock) {
            if (ballView == null) {
                return;
            }
            ballView.setLockVisible(lock);
        }

        /**
         * 配置悬浮球
         * @param config 配置
         */
        private void applyConfig(NotificationsResponse config) {
            if (ballView != null) {
                ballView.showTips(config);
            }
        }

        /**
         * 设置紅點顯示狀態
         * @param shown 是否顯示
         */
        private void setTipsShown(boolean shown) {
            if (ballView != null) {
                ballView.setRedDotVisible(shown);
            }
        }

        private boolean isHostActivity(Activity activity) {
            return activityHash == activity.hashCode();
        }

        /**
         * 悬浮球靠边
         */
        private void snapToSide() {
            // Picks the nearer side from the ball's centre and animates x to 0 or to
            // getLeftEdgeX(). The left-half and right-half checks between them cover every x, so
            // the final else is only reached when ballParams is null or both checks fail with an
            // exception.
            if (ballView == null) {
                return;
            }

            int toX = 0;
            boolean showTipsNeeded = ballView.hasVisibleTips();
            // Example: screen 1080, ball width 120, no left tip, x=400. The centre is 400+60=460,
            // which is ≤540, so the ball goes left to 0. At x=500 the centre is 560, so it goes
            // right.
            if (isOnLeftHalf() || isAtLeftEdge()) {
                toX = getMinX();
                //在右边显示文本框
                if (showTipsNeeded) {
                    ballView.showRightTips(true);
                }
            } else if (isOnRightHalf() || isAtRightEdge()) {
                toX = getLeftEdgeX();
                //在左边显示文本框
                if (showTipsNeeded) {
                    ballView.showRightTips(false);
                }
            } else {
                //不靠边
                return;
            }

            // A hidden ball still gets its tip side updated but is not moved.
            if (BallState.HIDE.equals(state)) {
                return;
            }
            state = BallState.ANIM;
            if (ballParams == null) {
                return;
            }

            // 300 ms linear slide of x only. Each frame goes through updatePosition, which keeps
            // y.
            ValueAnimator animX = ValueAnimator.ofFloat(ballParams.x, toX);
            animX.setDuration(300);
            animX.setInterpolator(new LinearInterpolator());
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Goes back to IDLE and arms auto-hide only if nothing changed the state
                    // during the slide.
                    if (BallState.ANIM.equals(state)) {
                        state = BallState.IDLE;
                        scheduleAutoHide();
                    }
                }
            });
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object object = animation.getAnimatedValue();
                    if (object instanceof Float) {
                        // intValue truncates, so intermediate frames land on whole pixels.
                        int pX = ((Float) object).intValue();
                        updatePosition(pX, ballParams.y);
                    }
                }
            });
            animX.start();
        }

        /**
         * Undoes the edge tuck done by auto-hide. Returning to IDLE lets the next snap animate
         * again.
         */
        private void wakeBall() {
            if (ballView == null) {
                return;
            }
            ballView.setBallGravity(Gravity.CENTER);
            state = BallState.IDLE;
        }

        /**
         * Returns the full screen width. It serves as the right-hand snap target and in the
         * auto-hide position test.
         */
        private int getLeftEdgeX() {
            if (ballView == null) {
                return 0;
            }
            return getScreenWidth();
        }

        private int getScreenHeight() {
            if (windowManager == null) {
                return 0;
            }

            // Uses the older Display size call on every API level, unlike getScreenWidth.
            return windowManager.getDefaultDisplay().getHeight();
        }

        private int getScreenWidth() {
            if (windowManager == null) {
                return 0;
            }

            // Android 11+ reads the width from the window metrics
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return windowManager.getCurrentWindowMetrics().getBounds().width();
            } else {
                return windowManager.getDefaultDisplay().getWidth();
            }
        }

        /**
         * Left-hand snap target; scheduleAutoHide compares against it exactly.
         */
        private int getMinX() {
            return 0;
        }

        /**
         * Keeps only the latest auto-hide request. After 3000 ms an IDLE ball sitting exactly on 0
         * or on the screen width is tucked with START or END gravity and marked HIDE.
         */
        private void scheduleAutoHide() {
            if (ballView == null) {
                return;
            }

            if (hideTask != null) {
                ballView.removeCallbacks(hideTask);
            }
            hideTask = new Runnable() {
                @Override
                public void run() {
                    if (ballParams == null || ballView == null) {
                        return;
                    }
                    if (BallState.IDLE.equals(state)) {
                        // Exact equality: a ball dragged off the snap targets does not hide until
                        // a snap puts it back on one.
                        if (ballParams.x == getMinX() || ballParams.x == getLeftEdgeX()) {
                            ballView.setBallGravity(isAtLeftEdge() ? Gravity.START : Gravity.END);
                            state = BallState.HIDE;
                        }
                    }
                }
            };
            ballView.postDelayed(hideTask, 3000);
        }

        /**
         * Adds the left tip's width when it is visible, then tests against the screen width minus
         * 2.5 ball widths. Example: width 1080, ball 100, no tip, so x ≥ 830 counts as the right
         * edge.
         */
        public boolean isAtRightEdge() {
            if (ballParams == null || ballView == null) {
                return false;
            }
            int objX = ballParams.x;
            if (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE) {
                objX += leftTipsView.getWidth();
            }
            return objX >= getScreenWidth() - ballView.getViewWidth() * 2.5f;
        }

        public boolean isAtLeftEdge() {
            if (ballParams == null || ballView == null) {
                return false;
            }
            int objX = ballParams.x;
            if (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE) {
                objX += leftTipsView.getWidth();
            }
            // Example: ball width 100 with no left tip, so x ≤ 150 counts as the left edge.
            return objX <= 1.5f * ballView.getViewWidth();
        }

        private boolean isOnRightHalf() {
            if (ballParams == null || ballView == null) {
                return false;
            }
            try {
                int objX = 0;
                if (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE) {
                    objX = leftTipsView.getWidth();
                }
                // Compares the ball's horizontal centre, shifted by any visible left tip, with
                // half the screen width. Exactly at the midpoint both halves match, and snapToSide
                // tests left first.
                objX = ballParams.x + objX + (ballView.getViewWidth() / 2);
                return objX >= getScreenWidth() / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private boolean isOnLeftHalf() {
            if (ballParams == null || ballView == null) {
                return false;
            }
            try {
                int objX = 0;
                if (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE) {
                    objX = leftTipsView.getWidth();
                }
                objX = ballParams.x + objX + (ballView.getViewWidth() / 2);
                return objX <= getScreenWidth() / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * With true, creates and attaches the drop target on the first call; later calls only
         * refresh the overlap test. The first drag frame therefore never marks an overlap. With
         * false, stops the slide-in animation and detaches the view. Exceptions are logged and
         * swallowed.
         */
        private void setHideIconVisible(boolean visible) {
            try {
                if (visible) {
                    if (hideIconView != null && ballView != null) {
                        updateHideIconOverlap();
                        return;
                    }
                    if (hideIconView == null && ballView != null) {
                        // A freshly created target starts with no overlap until the next move
                        // measures it.
                        if (overHideIcon) {
                            overHideIcon = false;
                        }
                        Context context = ballView.getContext();
                        if (context == null || windowManager == null) {
                            return;
                        }
                        hideIconView = new FloatingHideView(context);
                        windowManager.addView(hideIconView, hideParams);
                        animateHideIcon();
                    }
                } else {
                    if (slideAnimator != null) {
                        if (slideAnimator.isRunning()) {
                            slideAnimator.cancel();
                        }
                        slideAnimator = null;
                    }
                    if (windowManager != null && hideIconView != null) {
                        windowManager.removeView(hideIconView);
                    }
                    if (hideIconView != null) {
                        hideIconView = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void animateHideIcon() {
            if (hideIconView == null) {
                return;
            }
            // Kept invisible until the posted runnable runs after layout, when getHeight is known
            // for the off-screen start offset.
            hideIconView.setVisibility(View.INVISIBLE);
            hideIconView.setBackgroundResource(R.drawable.mumu_sdk_floating_hide_bg);
            hideIconView.post(new Runnable() {
                @Override
                public void run() {
                    if (hideIconView != null) {
                        try {
                            hideIconView.setVisibility(View.VISIBLE);
                            // Starts one full height below its resting place and accelerates up to
                            // 0 over 300 ms.
                            hideIconView.setTranslationY(hideIconView.getHeight());
                            ObjectAnimator objectAnimator = new ObjectAnimator();
                            objectAnimator.setTarget(hideIconView);
                            objectAnimator.setPropertyName("translationY");
                            objectAnimator.setFloatValues(0f);
                            objectAnimator.setInterpolator(new AccelerateInterpolator());
                            objectAnimator.setDuration(300);
                            objectAnimator.start();

                            slideAnimator = objectAnimator;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the animation setup fails, the target is shown at rest with no
                            // animation.
                            hideIconView.setVisibility(View.VISIBLE);
                            hideIconView.setTranslationY(0f);
                            slideAnimator = null;
                        }
                    }
                }
            });
        }

        /**
         * Called on every release and on shakes, but acts only when overHideIcon is set, and
         * clears it first. When the guide is switched off, it reports and hides at once. Otherwise
         * it hides the ball and shows the guide, unless a guide is already up or no activity is
         * held.
         */
        private void showDialog() {
            if (!overHideIcon) {
                return;
            }
            overHideIcon = false;

            if (ballView == null || ballView.getContext() == null) {
                return;
            }
            Dialog dialog;
            try {
                if (lockEnabled) {
                    reportStatus();
                    hideWindow();
                } else {
                    // The assignment copies this.dialog into the local so that its isShowing check
                    // can follow.
                    if (activityRef == null || (dialog = this.dialog) != null && dialog.isShowing()) {
                        return;
                    }
                    hideWindow();
                    this.dialog = FloatingGuideDialog.showGuide(activityRef.get(), new FloatingGuideDialog.Callback2() {
                        @Override
                        public void onClose(boolean ignoreNextTime) {
                            FloatingBall.this.dialog = null;
                            // Writes to LoginCache only when the checkbox choice differs from the
                            // current setting.
                            if (ignoreNextTime != lockEnabled) {
                                lockEnabled = ignoreNextTime;
                                try {
                                    LoginCache.setIgnoreFloatingHideGuide(ignoreNextTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onHide() {
                            reportStatus();
                            hideWindow();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the guide puts the ball back at its pre-drag position and
                            // shows it again.
                            savedX = downX;
                            savedY = downY;

                            restoreIfNeeded();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Circle-overlap test between the ball and the target icon. It compares squared distance
         * with the squared sum of both radii plus 1 and so avoids a square root. Example: ball
         * width 100, so radius 50; icon radius 60 gives a limit of 111. dx=80 and dy=70 give
         * 6400+4900=11300 ≤ 12321, which counts as an overlap.
         */
        private void updateHideIconOverlap() {
            if (ballView == null || ballParams == null || hideIconView == null || hideParams == null) {
                return;
            }
            int screenHeight = getScreenHeight();
            float hideIconTranslationX = hideIconView.getHideIconCenterX();
            float hideIconTranslationY = hideIconView.getHideIconCenterY();
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
            int hideIconCenterX = (int)(hideIconTranslationX + 0.5f);
            int hideIconCenterY = (int)(screenHeight * 0.5f - hideIconView.getHeight() + hideIconTranslationY + 0.5f);

            int distanceX = ballParams.x + (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE ? leftTipsView.getWidth() : 0) +
                    (ballView.getViewWidth() / 2) - hideIconCenterX;
            int distanceY = ballParams.y - hideIconCenterY;
            int distance = ballView.getViewWidth() / 2 + hideIconView.getHideIconRadius() + 1;
            boolean isOverlap = distanceX * distanceX + distanceY * distanceY <= distance * distance;
            overHideIcon = isOverlap;
            hideIconView.setIconHovered(isOverlap);
        }

        private void reportStatus() {
            // Each field defaults to an empty string, so a failure part-way still sends a report
            // with whatever was collected.
            String uid = "";
            String pkg = "";
            String label = "";
            try {
                LoginResult gameLogin = UserManager.getInstance().getGameLogin();
                if (gameLogin != null) {
                    uid = gameLogin.getGameUid();
                }

                Context context = null;
                // Prefers the ball's own context and falls back to the host activity when the view
                // is gone.
                if (ballView != null) {
                    context = ballView.getContext();
                } else if (activityRef != null) {
                    context = activityRef.get();
                }
                if (context != null) {
                    pkg = context.getPackageName();
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    PackageManager pm = context.getPackageManager();
                    if (pm != null && applicationInfo != null) {
                        label = applicationInfo.loadLabel(pm).toString();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Sent from finally, so the hide event is reported even if gathering the
                    // fields threw.
                    AnalyticsEvents.reportFloatingBallHide(uid, pkg, label);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (ballView == null) {
                return false;
            }
            // getAction is not masked, so pointer-down/up events from a second finger match none
            // of the checks below and are left unhandled.
            int action = event.getAction();
            // Raw screen coordinates keep the deltas stable even though the window moves under the
            // finger.
            float x = event.getRawX();
            float y = event.getRawY();

            //动画中
            if (BallState.ANIM.equals(state)) {
                return true;
            }

            // Events other than DOWN are only handled while a press is active; anything else is
            // consumed and ignored.
            if (action == MotionEvent.ACTION_DOWN || pressed) {
                if (action == MotionEvent.ACTION_DOWN) {
                    if (ballParams != null) {
                        downX = ballParams.x;
                        downY = ballParams.y;
                    }

                    lastRawX = x;
                    lastRawY = y;
                    pressed = true;
                    canUnlock = true;
                    ballView.setPressed(true);
                    if (handler != null) {
                        // One delayed task per press, chosen by the current lock state. Releasing
                        // or dragging within 1000 ms cancels it.
                        handler.postDelayed(lockState == LockState.UNLOCK ? lockTask : unlockTask, 1000);
                    }
                    // On a tucked, unlocked ball the down only wakes it. The press stays active,
                    // so its release is still handled below and can count as a click.
                    if (BallState.HIDE.equals(state) && lockState == LockState.UNLOCK) {
                        wakeBall();
                        return true;
                    }
                    // Returning false lets the view's own touch handling see the down as well.
                    return false;
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    // Until the first drag, lastRawX/Y are not updated, so the slop is measured
                    // from the down point. Example: slop 16, a 10 px move is ignored; a later 20
                    // px total starts the drag and moves the ball the full 20 px.
                    if (BallState.MOVING.equals(state) || Math.abs(x - lastRawX) > touchSlop || Math.abs(y - lastRawY) > touchSlop) {
                        if (handler != null) {
                            handler.removeCallbacks(lockTask);
                            handler.removeCallbacks(unlockTask);
                        }
                    } else {
                        return false;
                    }

                    // A locked ball swallows drags without moving.
                    if (lockState == LockState.LOCK) {
                        return true;
                    }

                    // The first drag frame gives haptic feedback, untucks the ball and enters
                    // MOVING; later frames skip this.
                    if (!BallState.MOVING.equals(state)) {
                        ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        ballView.setBallGravity(Gravity.CENTER);
                        state = BallState.MOVING;
                    }

                    moveBy(x - lastRawX, y - lastRawY);

                    updateTipsVisibility(ballParams.x, ballParams.y);

                    lastRawX = x;
                    lastRawY = y;

                    // Shows the drop target, or re-tests the overlap with it, on every drag frame.
                    setHideIconVisible(true);

                    return true;
                }
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            } else {
                return true;
            }

            // UP and CANCEL share this path. Removing the tasks means a press shorter than 1000 ms
            // never toggles the lock.
            if (handler != null) {
                handler.removeCallbacks(lockTask);
                handler.removeCallbacks(unlockTask);
            }
            lastRawX = x;
            lastRawY = y;
            pressed = false;
            ballView.setPressed(false);
            // The end of a drag is never a click. Otherwise a press on an unlocked ball clicks
            // unless unlockTask just fired.
            if (BallState.MOVING.equals(state)) {
                state = BallState.IDLE;
            } else {
                if (lockState == LockState.UNLOCK && canUnlock) {
                    ballView.onBallClick();
                }
            }
            if (lockState == LockState.UNLOCK) {
                snapToSide();
            }

            // Must run before the target is removed. It hides or opens the guide only if the last
            // drag frame ended over the target.
            showDialog();
            setHideIconVisible(false);

            return true;
        }
    }

    /**
     * Runs on every activity creation but acts only when the saved state carries NEED_RESTORE. The
     * 400 ms CountDownTimer serves purely as a delay before showing the ball again, and its ticks
     * do nothing.
     */
    private void scheduleRestore(final Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.getBoolean("NEED_RESTORE", false)) {
            return;
        }
        new CountDownTimer(400, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!activity.isFinishing()) {
                    showBall(activity);
                }
            }
        }.start();
    }

    /**
     * Only the host activity's saved state is flagged, so only its recreation brings the ball
     * back.
     */
    private void saveRestoreFlag(Activity activity, Bundle outState) {
        if (floatingBall != null && floatingBall.isHostActivity(activity)) {
            outState.putBoolean("NEED_RESTORE", true);
        }
    }

    public static FloatingBallManager getInstance() {
        return instance;
    }

    /**
     * On host destruction, releases the ball's windows and sensor and drops the reference, so the
     * next showBall builds a new FloatingBall.
     */
    private void releaseIfHost(Activity activity) {
        if (floatingBall != null && floatingBall.isHostActivity(activity)) {
            floatingBall.release();
            floatingBall = null;
        }
    }

    /**
     * Needs a login with a non-empty token. On success, passes the config to the ball and shows
     * the red dot only when showRedDot equals 2. A non-empty popupUrl opens in H5LaunchActivity.
     * Failures are ignored.
     */
    private void fetchPopupConfig(final Activity activity) {

        final LoginResult login = UserManager.getInstance().getLoginResult();
        if (login == null || TextUtils.isEmpty(login.getToken())) {
            return;
        }
        SdkApiClient.getInstance().fetchNotifications(UserManager.getInstance().getUid(), login.getToken(), new ResponseCallback<NotificationsResponse>(activity) {
            @Override
            public void onFailure(int code, String error) {
                //no op
            }

            @Override
            public void onData(NotificationsResponse notificationsResponse) {
                if (null != floatingBall) {
                    floatingBall.applyConfig(notificationsResponse);
                    floatingBall.setTipsShown(notificationsResponse.showRedDot == 2);
                }

                if (!TextUtils.isEmpty(notificationsResponse.popupUrl) && null != application) {
                    H5LaunchActivity.startWithUrl(activity, notificationsResponse.popupUrl);
                }
            }
        });
    }

    /**
     * Syncs each returned token's cookie string under its domain, skipping tokens without a
     * domain, and then chains to fetchPopupConfig. A missing login, a failed call or an empty
     * token list therefore also skips the popup config.
     */
    private void fetchWebTokens(final Activity activity) {
        final LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (loginResult == null || TextUtils.isEmpty(loginResult.getToken())) return;

        SdkApiClient.getInstance().fetchWebToken(UserManager.getInstance().getUid(), loginResult.getToken(), new ResponseCallback<WebTokenResponse>(activity) {
            @Override
            public void onFailure(int code, String error) {
                //no op
            }

            @Override
            public void onData(WebTokenResponse webTokenResponse) {
                if (null == webTokenResponse) {
                    return;
                }
                if (null == webTokenResponse.web_tokens || webTokenResponse.web_tokens.size() <= 0) {
                    return;
                }
                for (int i = 0; i < webTokenResponse.web_tokens.size(); i++) {
                    ArrayList<String> cookieList = new ArrayList();
                    WebTokenResponse.CookieToken token = webTokenResponse.web_tokens.get(i);
                    cookieList.add(token.all);
                    if (!TextUtils.isEmpty(token.domain)) {
                        if (MuMuApiImpl.getInstance() != null) {
                            MuMuApiImpl.getInstance().syncCookies(application, token.domain, cookieList);
                        }
                    }
                }

                //获取popup配置
                fetchPopupConfig(activity);
            }
        });
    }

    public FloatingBall getFloatingBall() {
        return floatingBall;
    }

    /**
     * Needs the application, a ball and a game login. A null or finishing activity is replaced by
     * the ball view's context when that is an Activity. Only a response code of 0 updates the
     * login flag, the profile, the stored mobile number and the screen-time setting.
     */
    public void fetchUserInfo(Activity activity) {
        if (application == null || floatingBall == null) {
            return;
        }
        if (UserManager.getInstance().getGameLogin() == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            if (floatingBall == null || floatingBall.ballView == null) {
                return;
            }
            if (!(floatingBall.ballView.getContext() instanceof Activity)) {
                return;
            }
            activity = (Activity) floatingBall.ballView.getContext();
        }
        if (activity.isFinishing()) {
            return;
        }


        SdkApiClient.getInstance().fetchUserInfo(1, new ActivityCallback<UserInfoResponse>(activity) {
            @Override
            public void handleResult(final UserInfoResponse result) {

                if (result.getCode() == 0) {
                    LoginFlags.loggedIn.setValue(true);
                    UserProfile userProfile = UserProfile.convert(result);
                    UserManager.getInstance().setUserProfile(userProfile);
                    ShareLoginStore.instance.updateMobile(result.getMobile(), result.getUid());
                    // the account's anti-addiction (play time) check, as the server has it
                    ScreenTimeController.INSTANCE.setDefendEnabled(result.isCheckScreenTime());
                }
            }
        });
    }

    /**
     * Maps lifecycle events onto the ball: restore on create, resume/pause tracking, a restore
     * flag on save, and release on destroy.
     */
    public void attachApplication (Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                scheduleRestore(activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (floatingBall != null) {
                    floatingBall.onResumeChanged(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (floatingBall != null) {
                    floatingBall.onResumeChanged(activity, false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                saveRestoreFlag(activity, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                releaseIfHost(activity);
            }
        });
    }

    /**
     * Only detaches the ball window. Position and references are kept, so a later show or restore
     * can bring it back.
     */
    public void hideBall() {
        if (floatingBall != null) {
            floatingBall.hideWindow();
        }
    }

    /**
     * Attaches the lifecycle callbacks from the activity's application on first use. The web-token
     * request, and the popup config chained after it, is sent on every call, even when the ball
     * was already showing.
     */
    public void showBall (Activity activity) {
        if (application == null) {
            attachApplication(activity.getApplication());
        }
        if (floatingBall == null) {
            FloatingBall ball = new FloatingBall();
            ball.show(activity);
            floatingBall = ball;
        } else {
            floatingBall.show(activity);
        }

        fetchWebTokens(activity);
    }
}
