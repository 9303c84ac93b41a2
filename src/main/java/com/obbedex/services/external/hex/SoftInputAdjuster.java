/*
 * Resizes an activity's first content child to the visible window height while the soft keyboard
 * covers part of the screen. attach creates an instance that registers a global-layout listener on
 * that child; on each layout pass the visible display frame is measured, and when its height has
 * changed the child's layout-params height is set and a new layout is requested.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整内容布局高度
 */
public class SoftInputAdjuster {

    public static void attach(Activity activity) {
        new SoftInputAdjuster(activity);
    }

    // ====禁止外部构造函数
    private SoftInputAdjuster(final Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must run after setContentView, since the first child of android.R.id.content is the
        // activity's inflated layout.
        contentView = content.getChildAt(0);

        ViewTreeObserver
            .OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    SoftInputAdjuster.this.onLayoutChanged(activity);
                }
            };
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    private int lastVisibleHeight;

    private int computeVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void onLayoutChanged(Activity activity) {
        int visibleHeight = computeVisibleHeight(activity);
        // Returning on an unchanged height stops the requestLayout below from causing repeated
        // passes for the same state.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        View rootView = contentView.getRootView();
        int rootHeight = rootView.getHeight();

        int viewBottomDistance = rootHeight - visibleHeight;
        // A hidden area larger than a quarter of the root height counts as the keyboard: root 2000
        // and visible 1200 hide 800 > 500, so the height becomes 1200, while a hidden 100 restores
        // the full 2000.
        if (viewBottomDistance > rootHeight / 4) { // 键盘显现
            contentParams.height = rootHeight - viewBottomDistance;
        } else { //键盘不显示
            // rebuild the layout.
            contentParams.height = rootHeight;
        }

        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
