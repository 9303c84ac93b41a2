/*
 * Shows a short in-game warning as a floating panel over an activity's window. show() builds the
 * view from its layout, fills in the message as HTML and adds it through the activity's
 * WindowManager. It then schedules the panel's removal on the view's own handler after the given
 * number of milliseconds.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.R;

/**
 * @classname : DefendWarningToast
 * @description : 游戏中提示信息弹框
 */
public class DefendWarningToast extends FrameLayout {
    private TextView messageView;

    public DefendWarningToast(Context context) {
        this(context, null);
    }

    public DefendWarningToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefendWarningToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_child_defend_warning_toast, this);
        messageView = findViewById(R.id.mumu_sdk_toast_text);
    }

    /**
     * If the activity's window token is no longer valid, addView throws BadTokenException. That is
     * logged, so nothing is shown and no removal is scheduled.
     */
    public static void show(Activity activity, String message, long duration) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DefendWarningToast warningToast = new DefendWarningToast(activity);
        warningToast.setText(message);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // The panel neither takes focus nor receives touches, so the game underneath keeps its
        // input while the warning is visible.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.RGBA_8888;
        // RGBA_8888 gives the panel an alpha channel, and the gravity places it along the top edge
        // of the window.
        params.gravity = Gravity.TOP;

        if (windowManager != null) {
            try {
                windowManager.addView(warningToast, params);
                // 防沉迷弹框 信息提示在 duration 毫秒后移除
                warningToast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(warningToast);
                    }
                }, duration);
            } catch (WindowManager.BadTokenException e) {
                Logger.info("defend warning toast show failed : " + e);
            }
        }
    }

    /**
     * 设置文案
     *
     * @param message
     */
    public void setText(String message) {
        // The message is parsed as HTML, so markup in it is rendered and a literal < must be
        // escaped by the caller.
        messageView.setText(Html.fromHtml(message));
    }
}
