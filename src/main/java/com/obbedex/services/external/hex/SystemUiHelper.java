/*
 * Copies display settings from a host activity onto other views or windows, and tracks display
 * cutout safe insets. CutoutInsetsTracker caches the left and right safe insets and calls its
 * CutoutCallback only when they change.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class SystemUiHelper {
    public interface CutoutCallback {
        void onInsetsChanged(int leftInset, int rightInset);
    }

    public static final class CutoutInsetsTracker {
        private final CutoutCallback callback;
        /**
         * Both insets stay 0 until an insets pass below reports a cutout.
         */
        private int leftInset = 0;
        private int rightInset = 0;

        public CutoutInsetsTracker(CutoutCallback callback) {
            this.callback = callback;
        }

        public int getLeftInset() {
            return leftInset;
        }

        public int getRightInset() {
            return rightInset;
        }

        /**
         * Does nothing below API 28, where DisplayCutout does not exist, or when insets or the
         * callback is null. For example, left going from 0 to 80 notifies once, and a repeated 80
         * does not notify again. When the cutout disappears, both insets reset to 0, with a
         * notification only if either was non-zero.
         */
        public void onApplyInsets(WindowInsets insets) {
            if (insets == null) {
                return;
            }
            if (callback == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < 28) {
                return;
            }

            DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout == null) {
                if (leftInset > 0 || rightInset > 0) {
                    leftInset = 0;
                    rightInset = 0;
                    callback.onInsetsChanged(leftInset, rightInset);
                }
            } else {
                if (leftInset != displayCutout.getSafeInsetLeft() ||
                        rightInset != displayCutout.getSafeInsetRight()) {
                    leftInset = displayCutout.getSafeInsetLeft();
                    rightInset = displayCutout.getSafeInsetRight();
                    callback.onInsetsChanged(leftInset, rightInset);
                }
            }
        }
    }

    /**
     * Copies the decor view's system UI visibility flags onto rootView so it matches the
     * activity's current bars state. rootView must be non-null.
     */
    public static void syncSystemUiVisibility(Activity activity, View rootView) {
        if (activity == null) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        rootView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * Copies the activity's layoutInDisplayCutoutMode into the given attributes on API 28 and
     * above. The caller still has to apply those attributes to its own window.
     */
    public static void applyCutoutMode(Activity activity, WindowManager.LayoutParams attributes) {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        if (activity.getWindow().getAttributes() == null) {
            return;
        }
        attributes.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }
}
