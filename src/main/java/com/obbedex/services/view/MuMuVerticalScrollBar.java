/*
 * A vertical scrollbar for a MuMuListView, with a thumb view that tracks and drives the list.
 * setListView installs a scroll listener that places the thumb in proportion to the list's scroll
 * offset, and schedules a check of whether the bar should show. onTouchEvent works the other way,
 * turning a drag on the thumb into list scrolling and thumb movement. Dragging needs both
 * createThumb and setListView to have run. Hover and touch switch the thumb between a dim and a
 * brighter background, and attach/detach toggle autoHideEnabled so delayed visibility checks do
 * nothing while detached.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * MuMu SDK 自定义滚动条
 */
public class MuMuVerticalScrollBar extends FrameLayout {


    /**
     * Created lazily on the main looper in updateVisibility and reused; each updateVisibility call
     * first clears all of its pending callbacks.
     */
    private Handler handler = null;

    private MuMuListView listView = null;
    private View thumb = null;
    private Drawable thumbNormal = null;
    private Drawable thumbSelected = null;

    /**
     * Total scroll range of the list, taken on ACTION_DOWN and reused for every move in that drag.
     */
    private float scrollRange = 0;
    /**
     * Y of the previous touch event; each move scrolls by the distance since the last event, not
     * since the down.
     */
    private float lastTouchY = 0;
    /**
     * Multiplier on the drag fraction; at 1, dragging the full bar height scrolls the list by its
     * full scroll range.
     */
    private float scrollRate = 1f;
    /**
     * Cleared on detach and set on attach; while false, updateVisibility schedules nothing and a
     * runnable already queued returns without acting.
     */
    private boolean autoHideEnabled = true;


    public MuMuVerticalScrollBar(Context context) {
        super(context);
        init();
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // The bar starts hidden and is shown only by the delayed check in updateVisibility.
        this.setVisibility(GONE);
    }

    /**
     * Each background is built on first use and cached, so repeated hover events reuse it. If
     * building throws, the error is printed and the thumb keeps its previous background. Does
     * nothing before createThumb.
     */
    private void setThumbSelected(boolean selected){
        final Resources resources = this.getResources();

        if (resources != null && thumb != null) {
            try {
                if (selected == true) {
                    if (thumbSelected == null){
                        thumbSelected = ViewUtils.createGradientBackground(resources, R.color.mumu_sdk_global_white_30,
                                -1, UiScale.scalePx(6));
                    }
                    thumb.setBackground(thumbSelected);
                } else {
                    if (thumbNormal == null){
                        thumbNormal = ViewUtils.createGradientBackground(resources, R.color.mumu_sdk_global_white_10,
                                -1, UiScale.scalePx(6));
                    }
                    thumb.setBackground(thumbNormal);
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any pending check first, so rapid calls collapse into one check that runs 200 ms
     * after the last call. On API 19 and later, that check shows the bar only when the list can
     * scroll in either direction. Below API 19 the bar is hidden at once.
     */
    public void updateVisibility(){
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }

        if (autoHideEnabled == false){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view may be detached during the 200 ms delay.
                    if (autoHideEnabled == false){
                        return;
                    }

                    if (listView != null) {
                        try {
                            // 4.4及之上的版本，listview不支持垂直滚动时隐藏
                            boolean supportScroll = listView.canScrollVertically(1) || listView.canScrollVertically(-1);
                            ViewUtils.setViewVisibility(MuMuVerticalScrollBar.this, supportScroll ? VISIBLE : GONE);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);

        } else {
            // 低于4.4的版本，隐藏
            ViewUtils.setViewVisibility(MuMuVerticalScrollBar.this, GONE);
        }
    }


    /**
     * Adds a thumb child of the given pixel size, pinned to the top and centered horizontally; its
     * vertical position is then set through setY.
     */
    public void createThumb(int width, int height){
        try {
            Context context = this.getContext();
            if (context != null) {

                this.thumb = new View(context);
                LayoutParams lp = new LayoutParams(width, height);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                this.thumb.setLayoutParams(lp);
                this.addView(thumb);

                this.setThumbSelected(false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list's scroll listener with one that mirrors the list position onto the thumb,
     * then schedules a visibility check. A null list only clears the field, and touch then falls
     * back to default handling.
     */
    public void setListView(MuMuListView listView){
        this.listView = listView;

        if (listView == null){
            return;
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    int scrollExt = listView.getVerticalScrollExtent();
                    int scrollRange = listView.getVerticalScrollRange();
                    int scrollOffset = listView.getVerticalScrollOffset();

                    // Example: range 1000, extent 400 and offset 300 give maxScroll 600 and rate
                    // 0.5; a bar height of 200 with a thumb of 40 gives maxY 160, so the thumb
                    // sits at y 80. When the content fits (maxScroll ≤ 0), the thumb is left where
                    // it is.
                    int maxScroll = scrollRange - scrollExt;
                    if (maxScroll <= 0) {
                        return;
                    }

                    float rate  = ((float) scrollOffset) / maxScroll;
                    if (thumb != null) {
                        float maxY = getHeight() - thumb.getHeight();
                        float y = rate * maxY;
                        if (y < 0){
                            y = 0;
                        } else if (y > maxY){
                            y = maxY;
                        }
                        thumb.setY(y);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        this.updateVisibility();
    }

    @Override
    protected boolean dispatchHoverEvent(final MotionEvent event) {
        if (event == null){
            return super.dispatchHoverEvent(null);
        }

        if (this.thumb == null) {
            return super.dispatchHoverEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                float y = event.getY();
                // Only the vertical span is tested; the pointer's x position is ignored.
                boolean selected = y >= thumb.getY() && y <= (thumb.getY() + thumb.getHeight());
                setThumbSelected(selected);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                setThumbSelected(false);
                break;
        }

        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoHideEnabled == false){
            autoHideEnabled = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (autoHideEnabled == true){
            autoHideEnabled = false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Without a list, a thumb or an event, default FrameLayout touch handling applies.
        if (listView == null || thumb == null || event == null){
            return super.onTouchEvent(event);
        }

        int height = this.getHeight();
        // 高度为0的情况，不响应触摸事件
        if (height <= 0){
            return super.onTouchEvent(event);
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                // 事件点不在thumb范围，不响应
                if (y < thumb.getY() || y > (thumb.getY() + thumb.getHeight())) {
                    return super.onTouchEvent(event);
                }

                // A down on the thumb reaches the final return true, which claims the gesture so
                // its moves and up arrive here.
                setThumbSelected(true);
                lastTouchY = event.getY();
                scrollRange = listView.getVerticalScrollRange();

                break;

            case MotionEvent.ACTION_MOVE:
                y = event.getY();
                float moveY = y - lastTouchY;
                // Example: bar height 200, a finger move of 20 px and scrollRate 1 give deltaY
                // 0.1. With scrollRange 1000 the list scrolls 100 px, and the thumb moves 20 px,
                // clamped to between 0 and height minus the thumb height.
                float deltaY = (moveY / height) * scrollRate;
                lastTouchY = y;

                // 该函数只适用于4.4及之上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // +0.5用于四舍五入
                    int dp = (int) ((scrollRange * deltaY) + 0.5f);
                    // scrollListBy exists only from API 19, so on older versions a drag moves the
                    // thumb but not the list.
                    listView.scrollListBy(dp);
                }

                float maxY = height - thumb.getHeight();
                float thumbY = thumb.getY() + (height * deltaY);
                if (thumbY < 0){
                    thumbY = 0;
                } else if (thumbY > maxY){
                    thumbY = maxY;
                }
                thumb.setY(thumbY);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel restores the dim thumb; its position stays where the drag left it.
                setThumbSelected(false);
                break;
        }

        return true;
    }

    /**
     * The rate scales both the list scroll and the thumb movement during a drag, so 0 freezes both
     * and a negative value reverses the drag direction.
     */
    public void setScrollRate(float scrollRate){
        this.scrollRate = scrollRate;
    }

}
