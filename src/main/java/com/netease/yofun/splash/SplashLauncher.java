/*
 * SplashLauncher shows the splash layout in one of three ways: as an overlay inside the activity's
 * decor view, as a full-screen non-cancelable Dialog, or as a separate application panel added
 * through WindowManager. Each mode removes the splash after 1500 ms through a main-looper Handler
 * and then runs onFinish when it is not null. In the window mode, a failed add is retried until it
 * succeeds or the activity is finishing.
 */
package com.netease.yofun.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.yofun.external.Lgs;
import com.obbedex.services.external.hex.SystemUiHelper;

/**
 * Splash启动器
 */
public class SplashLauncher {

    /**
     * getIdentifier returns 0 when the package has no layout with this name.
     */
    private static int getSplashLayoutId(Activity activity) {
        return activity.getResources()
                .getIdentifier("netease_yofun_splash_activity_layout", "layout", activity.getPackageName());
    }

    /**
     * 渠道标准的splash策略，将盖在游戏视图上
     */
    public static void showSplash(final Activity activity, final Runnable onFinish) {
        Lgs.d("splash called");
        final View splash = LayoutInflater.from(activity).inflate(getSplashLayoutId(activity), null);
        View view = activity.getWindow().getDecorView();
        if (view instanceof ViewGroup) {
            final ViewGroup container = (ViewGroup) view;
            // The -1 values are MATCH_PARENT. Adding at index 0 puts the view below the existing
            // children, so bringToFront is needed to move it on top.
            container.addView(splash, 0, new ViewGroup.LayoutParams(-1, -1));
            splash.bringToFront();
            Lgs.d("splash displaying");
            postOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removal is skipped when the activity is finishing, but onFinish still runs.
                    if (!activity.isFinishing()) {
                        container.removeView(splash);
                    }
                    if (onFinish != null) {
                        onFinish.run();
                    }
                    Lgs.d("splash dismiss");
                }
            });
        } else {
            // Without a ViewGroup, nothing is shown and onFinish runs at once, on the caller's
            // thread.
            if (onFinish != null) {
                onFinish.run();
            }
            Lgs.d("splash getDecorView is null");
        }
    }

    private static void postOnMainDelayed(Runnable runnable) {
        final int defaultTime = 1500;
        postOnMainDelayed(runnable, defaultTime);
    }

    private static void postOnMainDelayed(Runnable runnable, int delay) {
        // Posting through the main looper makes the dismissal run on the UI thread, whichever
        // thread scheduled it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delay);
    }

    /**
     * 以对话框方式显示splash，1.5秒后关闭
     */
    public static void showDialogSplash(final Activity activity, final Runnable onFinish) {
        final Dialog splash = new Dialog(activity, getSplashLayoutId(activity));
        splash.setContentView(getSplashLayoutId(activity));
        Window window = splash.getWindow();
        if (window != null) {
            // The -1 values make the dialog window fill the screen. The activity and this window
            // are passed to SystemUiHelper so the dialog follows the activity's display setup.
            window.setLayout(-1, -1);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            SystemUiHelper.syncSystemUiVisibility(activity, window.getDecorView());
            SystemUiHelper.applyCutoutMode(activity, window.getAttributes());
        }
        // Back presses and outside touches cannot close the dialog, so only the delayed task
        // dismisses it.
        splash.setCancelable(false);
        splash.setCanceledOnTouchOutside(false);
        splash.show();
        postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    splash.dismiss();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
                Lgs.d("splash dismiss");
            }
        });
    }

    /**
     * 以窗口方式显示splash，窗口未就绪时8毫秒后重试
     */
    public static void showWindowSplash(final Activity activity, final Runnable onFinish) {
        Lgs.d("splash called");
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final View splash = LayoutInflater.from(activity).inflate(getSplashLayoutId(activity), null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Because this is a panel type, addView throws BadTokenException while the activity's own
        // window is not attached yet. The catch below handles that case.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        SystemUiHelper.applyCutoutMode(activity, params);
        try {
            windowManager.addView(splash, params);
            SystemUiHelper.syncSystemUiVisibility(activity, splash);
        } catch (WindowManager.BadTokenException e) {
            Lgs.e(e, "fail to add splash view,window not ready,waiting for it");
            // Retries every 8 ms, inflating a new view each time, until the add succeeds or the
            // activity is finishing.
            postOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity is finishing, retries stop and onFinish still runs, so the
                    // caller receives its callback.
                    if (activity.isFinishing()) {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        return;
                    }
                    SplashLauncher.showWindowSplash(activity, onFinish);
                }
            }, 8);
            // The 1500 ms removal timer is scheduled only after a successful add, so the display
            // time counts from the attempt that succeeded.
            return;
        }
        Lgs.d("splash displaying");
        postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Both exceptions from removeView are logged and ignored, so onFinish is reached
                // even when removal fails.
                try {
                    windowManager.removeView(splash);
                } catch (WindowManager.BadTokenException e) {
                    Lgs.e(e, "fail to remove splash view!");
                } catch (IllegalArgumentException e) {
                    Lgs.e(e, "fail to remove splash view!");
                }
                if (onFinish != null) {
                    onFinish.run();
                }
                Lgs.d("splash dismiss");
            }
        });
    }
}
