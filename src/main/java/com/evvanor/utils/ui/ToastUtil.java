/*
 * Keeps one shared instance that holds the application context and a main-thread handler, so short
 * toasts can be requested from any thread.
 */
package com.evvanor.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司提示，可在任意线程调用
 */
public class ToastUtil {
    private static ToastUtil toastUtil;
    private Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ToastUtil getToastUtil() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void showToast(final String msg) {
        // Does nothing until init has run, and also for a null message.
        if (mContext == null || msg == null) {
            return;
        }
        // Toasts are shown directly on the main thread and otherwise posted to it through the
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
