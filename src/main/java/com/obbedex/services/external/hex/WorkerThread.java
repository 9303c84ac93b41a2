/*
 * Runs posted tasks on one lazily created background HandlerThread named mumu-sdk-worker. The
 * thread object is created on first use, but the handler is built only after start has run and the
 * thread's looper exists, so a post before start drops its task. quit stops the thread two seconds
 * later through quitSafely.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 管理一个异步任务线程
 *
 */
public class WorkerThread {
    private HandlerThread thread = null;
    private Handler handler = null;

    private Handler obtainHandler() {
        if (handler == null) {
            HandlerThread thread = this.obtainThread();
            // HandlerThread.getLooper returns null for a thread that is not alive, and waits for
            // the looper once the thread is running.
            Looper looper = thread != null ? thread.getLooper() : null;
            if (looper != null) {
                // If getLooper returns null here, no handler is built yet; call start()
                // first.
                handler = new Handler(looper);
            }
        }
        return handler;
    }

    private HandlerThread obtainThread() {
        if (thread == null) {
            thread = new HandlerThread("mumu-sdk-worker");
        }
        return thread;
    }

    public Handler getHandler() {
        return this.obtainHandler();
    }

    public void post(Runnable task) {
        Handler handler = this.obtainHandler();
        // Null tasks, and posts made while no handler exists, are ignored silently.
        if (task != null && handler != null) {
            handler.post(task);
        }
    }

    public void start() {
        // Exceptions from start, such as starting the same thread twice, are logged instead of
        // thrown.
        try {
            HandlerThread thread = this.obtainThread();
            if (thread != null) {
                thread.start();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void quit() {
        try {
            Handler handler = this.obtainHandler();
            if (handler == null) {
                return;
            }
            // quitSafely exists only from API 18 on, so on older versions quit leaves the thread
            // running. The 2000 ms delay lets messages already queued before it run first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HandlerThread thread = obtainThread();
                            if (thread != null) {
                                thread.quitSafely();
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
