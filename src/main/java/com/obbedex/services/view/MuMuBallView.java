/*
 * Drives a floating ball widget with three images: a full ball shown when centered, and two
 * half-width images shown when docked at the start or end edge. It also manages a red badge with
 * an unread count, a lock icon, and a pair of bubble tip views on either side of the ball. Every
 * public setter only updates a field and then calls refreshView, which recomputes all visibility,
 * image and gravity state from gravity, unReadCount, isForceShowRedDot, isShowLock and the cutout
 * insets. Bubble tips come in through showTips or queueUnlockTip and are held in cacheTips.
 * showNextTipsInfo takes them one at a time, and the shared click listener advances to the next
 * tip after each close or tap.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.NotificationsResponse;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.Stopwatch;
import com.obbedex.services.external.hex.SystemUiHelper;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.WebPageLauncher;
import com.obbedex.services.external.hex.X86DeviceChecker;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class MuMuBallView extends RelativeLayout implements SystemUiHelper.CutoutCallback {


    /**
     * Docking state, compared against Gravity.CENTER, START and END by refreshView and
     * onInsetsChanged; any other value hides all three ball images unless the cutout branch forces
     * the center one back.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Keeps the badge visible even with zero unread; cleared by onBallClick.
     */
    private boolean isForceShowRedDot = false;
    private boolean isShowLock = false;

    private ImageView newBadge;
    private View lockView;
    private ImageView centerView;
    private ImageView leftView;
    private ImageView rightView;

    /**
     * Tips still waiting to be shown; showNextTipsInfo removes from the head, and queueUnlockTip
     * appends to the tail while a tip is on screen.
     */
    private ArrayList<NotificationsResponse.BubbleItem> cacheTips;
    /**
     * The tip currently on screen; the tip listeners read it for the click URL and analytics type.
     */
    private NotificationsResponse.BubbleItem currentTipItem;
    private MuMuBallTipsViewLeft leftTipsView;
    private MuMuBallTipsViewRight rightTipsView;
    /**
     * Created lazily on the first setUnReadCount, because it needs the badge's laid-out height
     * from the inflated layout.
     */
    private BadgeDrawable newBadgeDrawable;
    private int unReadCount;


    /**
     * Ball diameter in pixels, chosen in the constructor from one of two dimension resources;
     * getViewWidth exposes it truncated to int.
     */
    private float mFloatViewSize;
    /**
     * Created with this view as its callback, so cutout inset changes come back through
     * onInsetsChanged.
     */
    private SystemUiHelper.CutoutInsetsTracker mCutoutInsetsTracker = new SystemUiHelper.CutoutInsetsTracker(this);


    public MuMuBallView(Context context) {
        this(context, null);
    }

    public MuMuBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, then sizes the images from mFloatViewSize before the
     * first refreshView.
     */
    public MuMuBallView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_layout, this, true);
        newBadge = findViewById(R.id.mumu_sdk_ball_new);
        lockView = findViewById(R.id.mumu_sdk_ball_lock);
        leftTipsView = findViewById(R.id.mumu_sdk_ball_tips_view_left);
        rightTipsView = findViewById(R.id.mumu_sdk_ball_tips_view_right);

        centerView = findViewById(R.id.mumu_sdk_ball_center);
        leftView = findViewById(R.id.mumu_sdk_ball_left);
        rightView = findViewById(R.id.mumu_sdk_ball_right);
        boolean isSpecial = X86DeviceChecker.isSpecialBuild();
        centerView.setImageResource(R.drawable.mumu_sdk_floatbt_for_mumu_normal_new);
        leftView.setImageResource(R.drawable.mumu_sdk_float_button_for_mumu_hide_new);
        rightView.setImageResource(R.drawable.mumu_sdk_float_button_for_mumu_hide_right_new);

        // X86DeviceChecker.isSpecialBuild selects the alternate size dimension.
        mFloatViewSize = (isSpecial ? getResources().getDimensionPixelSize(R.dimen.mumu_sdk_float_bt_size_simulator) :
                getResources().getDimensionPixelSize(R.dimen.mumu_sdk_float_bt_size));
        FrameLayout.LayoutParams layoutParamsCenter = (FrameLayout.LayoutParams) centerView.getLayoutParams();
        layoutParamsCenter.width = layoutParamsCenter.height = (int) mFloatViewSize;
        centerView.setLayoutParams(layoutParamsCenter);

        FrameLayout.LayoutParams layoutParamsRight = (FrameLayout.LayoutParams) rightView.getLayoutParams();
        // The cast binds before the division, so the result is integer division: a 45 px ball
        // gives 22 px wide half images at full height.
        layoutParamsRight.width = (int) mFloatViewSize / 2;
        layoutParamsRight.height = (int) mFloatViewSize;
        rightView.setLayoutParams(layoutParamsRight);

        FrameLayout.LayoutParams layoutParamsLeft = (FrameLayout.LayoutParams) leftView.getLayoutParams();
        layoutParamsLeft.width = (int) mFloatViewSize / 2;
        layoutParamsLeft.height = (int) mFloatViewSize;
        leftView.setLayoutParams(layoutParamsLeft);

        context.getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_lock);
        context.getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_unlock);

        refreshView();
    }

    /**
     * Corner radius is 20% of the size, rounded, so a 36 px badge gets Math.round(7.2) = 7; counts
     * above 99 are capped by setMaxCount.
     */
    private BadgeDrawable createDrawable(int size, boolean shouldAnimate) {
        BadgeDrawable badgeDrawable = new BadgeDrawable();
        badgeDrawable.setCornerRadius(Math.round(size * 0.2f));
        badgeDrawable.setMaxCount(99);
        badgeDrawable.setSize(size);
        badgeDrawable.setAnimationEnabled(shouldAnimate);
        return badgeDrawable;
    }

    /**
     * Returns without recording or opening anything when the item is null or has empty tip text,
     * even if it carries a URL.
     */
    private void onTipClick(NotificationsResponse.BubbleItem tipItem) {
        if (tipItem == null || TextUtils.isEmpty(tipItem.tips)) {
            return;
        }
        // 气泡点击
        Stopwatch.getInstance().recordSplit("bubble_tap", tipItem.url);

        openUrl(tipItem.url);

    }

    /**
     * The feature flag picks the target: H5LaunchActivity when isLifecycleViewDisabled is true,
     * otherwise WebPageLauncher.
     */
    private void openUrl(String url) {
        if (ClientFeatureFlags.isLifecycleViewDisabled()) {
            H5LaunchActivity.startWithUrl(getContext(), url);
        } else {
            WebPageLauncher.openPage(url);
        }
    }


    /**
     * Recomputes the whole visual state from the fields, so it can be called again after any
     * change. Ball image first, then badge, lock and anchors, and the cutout override last so it
     * can win.
     */
    private void refreshView() {
        centerView.setVisibility(gravity == Gravity.CENTER ? VISIBLE : GONE);
        leftView.setVisibility(gravity == Gravity.START ? VISIBLE : GONE);
        rightView.setVisibility(gravity == Gravity.END ? VISIBLE : GONE);

        // With a positive count the badge shows that number; with only the forced flag it is
        // redrawn with 0, and setUnReadCount keeps it visible because isForceShowRedDot is true.
        if (unReadCount > 0 || isForceShowRedDot) {
            newBadge.setVisibility(VISIBLE);
            if (unReadCount > 0) {
                setUnReadCount(unReadCount);
            } else if (isForceShowRedDot) {
                setUnReadCount(0);
            }
        } else {
            newBadge.setVisibility(INVISIBLE);
        }

        lockView.setVisibility(isShowLock ? VISIBLE : INVISIBLE);
        // The center image uses the normal drawable only when centered and unlocked; a locked ball
        // shows the hide drawable even in the center.
        centerView.setImageResource(!isShowLock && gravity == Gravity.CENTER ?
                R.drawable.mumu_sdk_floatbt_for_mumu_normal_new : R.drawable.mumu_sdk_floatbt_for_mumu_hide_new);

        final ViewGroup.LayoutParams badgeLayoutParams = newBadge.getLayoutParams();
        if (badgeLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) badgeLayoutParams;
            // The badge sits on the side away from the docked edge: END for centered or
            // start-docked, START for end-docked.
            if (gravity == Gravity.CENTER || gravity == Gravity.START) {
                layoutParams.gravity = Gravity.END;
            } else {
                layoutParams.gravity = Gravity.START;
            }
            newBadge.setLayoutParams(layoutParams);
        }

        final ViewGroup.LayoutParams lockViewLayoutParams = lockView.getLayoutParams();
        if (lockViewLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lockViewLayoutParams;
            // The lock is pinned to the bottom corner, also on the side opposite the docked edge.
            layoutParams.gravity = Gravity.BOTTOM | (gravity == Gravity.END ? Gravity.START : Gravity.END);
            lockView.setLayoutParams(layoutParams);
        }

        // 贴边一侧有异形屏遮挡时显示完整浮球
        if (gravity == Gravity.END && mCutoutInsetsTracker.getRightInset() > 0 ||
                gravity == Gravity.START && mCutoutInsetsTracker.getLeftInset() > 0) {

            // Overrides the half-image choice above, so a ball docked against a cutout is drawn
            // whole instead of half hidden.
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            centerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the head of cacheTips, or hides both tip views and clears the count when nothing is
     * queued.
     */
    private void showNextTipsInfo() {
        // 是否有缓存的tips要展示，有就更新未读数
        if (cacheTips == null || cacheTips.size() <= 0) {
            setUnReadCount(0);
            leftTipsView.setVisibility(GONE);
            rightTipsView.setVisibility(GONE);
        } else {
            // The count is taken before removal, so it includes the tip being shown: three queued
            // tips show 3 on the badge and leave two in the cache.
            setUnReadCount(cacheTips.size());
            currentTipItem = cacheTips.remove(0);
            // Tips open toward screen space: a ball at the left edge uses the right tip view;
            // otherwise, including when no manager or ball exists, the left one.
            if (FloatingBallManager.getInstance() != null && FloatingBallManager.getInstance().getFloatingBall() != null &&
                    FloatingBallManager.getInstance().getFloatingBall().isAtLeftEdge()) {
                rightTipsView.setVisibility(VISIBLE);
                leftTipsView.setVisibility(GONE);
            } else {
                rightTipsView.setVisibility(GONE);
                leftTipsView.setVisibility(VISIBLE);
            }

            showTipText(currentTipItem.tips);
            leftTipsView.setTipType(currentTipItem.bubbleType);
            rightTipsView.setTipType(currentTipItem.bubbleType);
            if (currentTipItem != null) {
                AnalyticsEvents.reportBubble("bubble_show", currentTipItem.bubbleType);
            }
        }
    }

    /**
     * Stores the count, pushes it into the badge drawable, and hides the badge (GONE) only when
     * the count is zero and no forced dot is set.
     */
    private void setUnReadCount(int num) {
        unReadCount = num;
        if (newBadgeDrawable == null) {
            newBadgeDrawable = createDrawable(newBadge.getLayoutParams().height, true);
            newBadgeDrawable.setAnimationEnabled(true);
        }
        if (newBadgeDrawable != null) {
            newBadgeDrawable.setCount(num);
            newBadge.setImageDrawable(newBadgeDrawable);
        }
        newBadge.setVisibility(num > 0 || isForceShowRedDot ? VISIBLE : GONE);
    }

    public void setBallGravity(int gravity) {
        this.gravity = gravity;
        refreshView();
    }


    /**
     * Centered balls ignore inset changes, because the cutout override in refreshView applies only
     * to START or END docking.
     */
    @Override
    public void onInsetsChanged(int leftOffset, int rightOffset) {
        if (gravity == Gravity.CENTER) {
            return;
        }
        Logger.log("MuMuBallView", "onWindowInsetsChange", leftOffset, rightOffset);
        refreshView();
    }


    // 展示tips信息
    public void showTips(NotificationsResponse notificationsResponse) {
        if (notificationsResponse != null && notificationsResponse.items != null
                && notificationsResponse.items.size() > 0) {
            this.cacheTips = notificationsResponse.items;
        }

        // One listener instance is shared by both tip views; each path logs against currentTipItem
        // and then advances the queue.
        MuMuBallTipsViewRight.TipsClickListener tipsClickListener = new MuMuBallTipsViewRight.TipsClickListener() {
            @Override
            public void onClose() {
                if (currentTipItem != null) {
                    AnalyticsEvents.reportBubble("bubble_close", currentTipItem.bubbleType);
                }
                showNextTipsInfo();
            }

            @Override
            public void onContainerClick() {
                onTipClick(currentTipItem);
                if (currentTipItem != null) {
                    AnalyticsEvents.reportBubble("bubble_click", currentTipItem.bubbleType);
                }
                showNextTipsInfo();
            }
        };
        leftTipsView.setClickListener(tipsClickListener);
        rightTipsView.setClickListener(tipsClickListener);
        showNextTipsInfo();
    }

    // 设置左右两侧tips的提示文字
    public void showTipText(String tips) {
        leftTipsView.setContent(tips);
        rightTipsView.setContent(tips);
    }

    /**
     * Does nothing unless a tip is on screen, so it only moves an existing tip between sides.
     */
    public void showRightTips(boolean show) {
        if (!hasVisibleTips()) {
            return;
        }
        if (show) {
            rightTipsView.setVisibility(VISIBLE);
            leftTipsView.setVisibility(GONE);
        } else {
            rightTipsView.setVisibility(GONE);
            leftTipsView.setVisibility(VISIBLE);
        }
    }

    public boolean hasVisibleTips() {
        return leftTipsView.getVisibility() == View.VISIBLE ||
                rightTipsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Restarts the stopwatch and clears the forced red dot first; the entry URL opens only when
     * the view's context is an Activity.
     */
    public void onBallClick() {
        // 重新开始计时
        Stopwatch.getInstance().start();

        isForceShowRedDot = false;
        refreshView();

        if (!(getContext() instanceof Activity)) {
            return;
        }
        AnalyticsEvents.trackEvent("usercenter_bubble");
        final String entryUrl = LoginCache.getEntryUrl();
        Stopwatch.getInstance().recordSplit("ball_tap", entryUrl);
        openUrl(entryUrl);
        UniversalSensorsDataAPI.sharedInstance()
                .track("FloatingBallClick");

    }

    //缓存解锁tip 不影响当前展示逻辑
    public void queueUnlockTip(boolean unlockingTips) {
        if (!unlockingTips) {
            NotificationsResponse.BubbleItem uiItem = new NotificationsResponse.BubbleItem();
            uiItem.bubbleType = 7;
            uiItem.tips = getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_unlock);
            uiItem.url = "";
            if (leftTipsView.getVisibility() != View.VISIBLE && rightTipsView.getVisibility() != View.VISIBLE) {//当前未展示tipsView 出解锁Tips，否则存缓存逻辑
                NotificationsResponse unlockTips = new NotificationsResponse();
                // The value is 2 when a forced red dot is on and 1 otherwise.
                unlockTips.showRedDot = isForceShowRedDot ? 2 : 1;//是否显示红点
                unlockTips.items.add(uiItem);
                unlockTips.popupUrl = "";
                showTips(unlockTips);
            } else {
                if (cacheTips == null) {
                    cacheTips = new ArrayList<>();
                }
                cacheTips.add(uiItem);
                setUnReadCount(++unReadCount);
            }
        }
    }

    //有缓存tip时切换左右tip的展示
    public void switchQueuedTips(boolean showRightTips) {
        if (cacheTips == null || cacheTips.size() == 0) {
            return;
        } else {
            if (showRightTips) {
                leftTipsView.setVisibility(GONE);
                rightTipsView.setVisibility(VISIBLE);
            } else {
                leftTipsView.setVisibility(VISIBLE);
                rightTipsView.setVisibility(GONE);
            }
        }
    }

    public void setLockVisible(boolean visible) {
        isShowLock = visible;
        refreshView();
    }

    public void setRedDotVisible(boolean visible) {
        isForceShowRedDot = visible;
        refreshView();
    }

    /**
     * Returns 0 while hidden; getWidth also gives 0 before the first layout pass.
     */
    public int getLeftTipsWidth() {
        if (leftTipsView != null && leftTipsView.getVisibility() == View.VISIBLE) {
            return leftTipsView.getWidth();
        } else {
            return 0;
        }
    }

    public int getRightTipsWidth() {
        if (rightTipsView != null && rightTipsView.getVisibility() == View.VISIBLE) {
            return rightTipsView.getWidth();
        } else {
            return 0;
        }
    }

    public int getViewWidth() {
        return (int) mFloatViewSize;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Passes the insets to the cutout tracker before normal dispatch, so cutout changes can
        // reach onInsetsChanged.
        mCutoutInsetsTracker.onApplyInsets(insets);
        return super.onApplyWindowInsets(insets);
    }
}
