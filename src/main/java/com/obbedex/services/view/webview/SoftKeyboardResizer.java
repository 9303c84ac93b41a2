/*
 * Resizes the content view of a full-screen activity around the soft keyboard. After each layout
 * pass it measures the visible part of the window. When the hidden part is large enough to be a
 * keyboard, the content height is set to the visible height; otherwise the original layout height
 * is restored.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.ViewUtils;

public class SoftKeyboardResizer {

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;

    /**
     * 全屏模式下，软键盘弹出时调整内容视图的高度
     *
     * @param activity activity
     */
    private SoftKeyboardResizer(Activity activity) {
        // Non-full-screen activities get no listener, and the new instance is simply dropped.
        if (!ViewUtils.isFullScreen(activity)) {
            return;
        }

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        if (contentView == null) {
            return;
        }

        // The anonymous listener holds the only reference to this instance and keeps it alive with
        // the view tree. contentParams is read just below, before any layout pass can call
        // onLayoutChanged.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onLayoutChanged();
                    }
                });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = contentParams.height;
    }

    private int computeVisibleHeight() {
        Rect visibleDisplayFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
        return visibleDisplayFrame.bottom - visibleDisplayFrame.top;
    }

    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }


    private void onLayoutChanged() {
        int visibleHeight = computeVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout always applies; after that only a
        // change triggers requestLayout, which keeps the relayout from looping.
        if (visibleHeight != lastVisibleHeight) {
            int contentViewHeight = contentView.getRootView().getHeight();
            int heightDiff = contentViewHeight - visibleHeight;
            // Example: root 1920 and visible 1000 give a difference of 920, above 480, so the
            // height becomes 1000; visible 1800 gives 120, so the original height comes back.
            if (heightDiff > (contentViewHeight / 4)) {
                // if more than 1/4 of the screen, its probably a keyboard...
                contentParams.height = contentViewHeight - heightDiff;
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
