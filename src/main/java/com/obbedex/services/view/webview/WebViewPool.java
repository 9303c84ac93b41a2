/*
 * Keeps a static pool of at most two pre-built WebViewEx instances and fills it in the background
 * on the main looper. scheduleCreate posts a delayed message that registers a CreateIdleHandler.
 * When the queue goes idle, that handler creates a view through obtainWebView, which pools it, and
 * then preloadUrl schedules a PreloadIdleHandler that loads a URL or a blank page into the first
 * pooled view. Each stage checks again whether the pool is empty and whether memory use is low.
 * The integers 11, 12 and 13 serve as tokens for the create, preload and create-run messages, so
 * each kind can be cancelled on its own.
 */
package com.obbedex.services.view.webview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;

import com.obbedex.services.external.hex.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WebViewPool {
    /**
     * All delayed work is posted here, so the runnables run on the main thread and add their idle
     * handlers to the main queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most two views (see addToPool). Index 0 is the view that preloading and
     * obtainWebView use.
     */
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList<>();
    private static CreateIdleHandler createHandler = null;
    private static PreloadIdleHandler preloadHandler = null;
    private static boolean creationPaused = false;
    /**
     * Time of the last load that actually started, in ms. A value of 0 means none, which lets
     * preloadUrl skip its throttle.
     */
    private static long lastPreloadTime = 0L;
    /**
     * Set only by destroy, and releaseAll leaves it alone, so after destroy scheduleCreate never
     * schedules again.
     */
    private static boolean destroyed = false;

    public static void scheduleCreate(final Context context, final long delayTime) {
        // After the delay, register an idle handler that creates a blank WebViewEx for the pool
        Logger.info("WebViewHandler", "init " + context + " " + webViewPool.size());
        // Nothing is scheduled while the pool holds a view, after destroy, or below Android P.
        if (webViewPool.isEmpty()) {
            if (!destroyed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Cancelling pending create messages and the registered idle handler first
                    // means repeated calls keep only the latest schedule, with the delay counted
                    // from this call.
                    mainHandler.removeCallbacksAndMessages(11);
                    mainHandler.removeCallbacksAndMessages(13);
                    if (createHandler != null) {
                        Looper.myQueue().removeIdleHandler(createHandler);
                        createHandler = null;
                    }

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again at run time, because the pool may have been filled
                                // or memory used up during the delay.
                                if (webViewPool.isEmpty() && isMemoryAvailable(context)) {
                                    mainHandler.removeCallbacksAndMessages(13);
                                    if (createHandler != null) {
                                        Looper.myQueue().removeIdleHandler(createHandler);
                                    }

                                    createHandler = new CreateIdleHandler(context);
                                    Logger.info("WebViewHandler", "prepare create WebViewEx " + context);
                                    Looper.myQueue().addIdleHandler(createHandler);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 11, delayTime);
                }
            }
        }
    }

    public static void preloadUrl(final Context context, final String url) {
        Logger.info("WebViewHandler", "preload " + context + " " + webViewPool.size() + " ;url = " + url);

        long curms = System.currentTimeMillis();

        // Allows one preload per 100 seconds: with the last preload at t, a call at t+50 s returns
        // here and a call at t+120 s goes on. An empty pool also returns, since there is no view
        // to load into.
        if (webViewPool.isEmpty() || (lastPreloadTime != 0L && curms - lastPreloadTime <
                100 * 1000L)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A newer call cancels any pending preload, so only the latest URL is preloaded, one
            // second after the call.
            mainHandler.removeCallbacksAndMessages(12);

            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!webViewPool.isEmpty() && isMemoryAvailable(context)) {
                            if (preloadHandler != null) {
                                Looper.myQueue().removeIdleHandler(preloadHandler);
                            }

                            preloadHandler = new PreloadIdleHandler(context, url);
                            Logger.info("WebViewHandler", "prepare preload WebViewEx url = " + url + " " + context);
                            Looper.myQueue().addIdleHandler(preloadHandler);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 12, 1000L);
        }
    }

    /**
     * 将WebViewEx对象加入对象池, 池中已多于1个或已包含该对象时不加入
     *
     * @param wv WebViewEx对象
     */
    private static void addToPool(WebViewEx wv) {
        if (wv == null) {
            return;
        }

        // Worked: size 0 becomes 1, size 1 becomes 2, and size 2 is rejected, so the pool never
        // exceeds two.
        if (webViewPool.size() > 1) {
            return;
        }

        if (webViewPool.contains(wv)) {
            return;
        }

        Logger.info("WebViewHandler", "addWebViewExInstance: " + wv);
        webViewPool.add(wv);
    }

    public static void setAllowPreload(boolean allow) {
        Logger.info("WebViewHandler", "setAllowWebViewPreload: " + allow);
    }

    /**
     * Returns true only on API N or later, with a context, when the system is not in low memory
     * and used memory is at most 30% of total. For example, total 8000 MB with 6000 MB free gives
     * 0.25 and true, while 5000 MB free gives 0.375 and false. Any exception yields false.
     */
    public static boolean isMemoryAvailable(Context context) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        } else {
            boolean result = false;

            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                if (memoryInfo.lowMemory) {
                    return false;
                } else {
                    long totalMem = memoryInfo.totalMem;
                    long availMem = memoryInfo.availMem;
                    double memoryUsage = (double) (totalMem - availMem) / (double) totalMem;
                    Logger.info("WebViewHandler", "memoryUsage = " + memoryUsage);
                    result = !(memoryUsage > 0.3D);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * With an empty pool, a new full-size view is created (a null context gives null) and pooled
     * unless ignoreContext is true. With a non-empty pool, ignoreContext true removes and hands
     * over the first view, while false returns it but leaves it pooled, so later preloads still
     * reach it.
     */
    private static WebViewEx obtainWebView(Context context, boolean ignoreContext) {
        try {
            WebViewEx wv;
            if (webViewPool.isEmpty()) {
                if (context == null) {
                    return null;
                }

                wv = new WebViewEx(context);
                wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!ignoreContext) {
                    addToPool(wv);
                }
            } else {
                wv = ignoreContext ? webViewPool.remove(0) : webViewPool.get(0);
            }

            return wv;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void releaseAll() {
        try {
            if (createHandler != null) {
                Looper.myQueue().removeIdleHandler(createHandler);
                createHandler = null;
            }

            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }

            // A null token removes every pending runnable and message on this handler, covering
            // the create, preload and create-run tokens alike.
            mainHandler.removeCallbacksAndMessages(null);

            Iterator<WebViewEx> iterator = webViewPool.iterator();

            while (iterator.hasNext()) {
                WebViewEx wv = iterator.next();
                // Each pooled view is stopped, cleared and destroyed before the list is emptied.
                wv.stopLoading();
                wv.clearHistory();
                wv.removeAllViews();
                wv.destroy();
            }

            webViewPool.clear();
            creationPaused = false;
            // Resetting lastPreloadTime lets the next preload skip the 100-second throttle.
            lastPreloadTime = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void destroy() {
        releaseAll();
        destroyed = true;
    }

    /**
     * Runs once when the main queue idles, because returning false from queueIdle removes it. The
     * context is held weakly; if it has been collected, isMemoryAvailable gets null and nothing
     * loads.
     */
    public static class PreloadIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;
        private final String url;

        public PreloadIdleHandler(Context context, String url) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                if (isMemoryAvailable(context) && !webViewPool.isEmpty()) {
                    WebViewEx wv = (WebViewEx) webViewPool.get(0);
                    // A view that can go back has already navigated and is left alone. Only a
                    // fresh view is loaded, with the URL, or with a blank HTML page for a null or
                    // empty URL.
                    if (wv != null && !wv.canGoBack()) {
                        Logger.info("WebViewHandler", "invoke preload WebViewEx " + this.url + " " + context);
                        if (this.url != null && !this.url.isEmpty()) {
                            wv.loadUrl(this.url);
                        } else {
                            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        }

                        // Set only when a load actually started, which arms the throttle in
                        // preloadUrl.
                        lastPreloadTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * One-shot idle handler. On P and later it posts the creation as a token-13 message, which
     * scheduleCreate and releaseAll can cancel; below P it creates the view at once.
     */
    public static class CreateIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;

        public CreateIdleHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                mainHandler.removeCallbacksAndMessages(13);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createWebViewIfNeeded(context);
                        }
                    }, 13, 0L);
                } else {
                    createWebViewIfNeeded(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Creates a view only when the pool is empty, creation is not paused and memory allows,
         * and obtainWebView with ignoreContext false puts the new view in the pool. A preload of a
         * blank page is then scheduled, unless the context is the Application.
         */
        public static void createWebViewIfNeeded(Context context) {
            if (context == null) {
                return;
            }

            try {
                if (webViewPool.isEmpty() && !creationPaused &&
                        isMemoryAvailable(context)) {
                    Logger.info("WebViewHandler", "invoke create WebViewEx");
                    WebViewEx wv = obtainWebView(context, false);
                    if (wv != null && !(context instanceof Application)) {
                        preloadUrl(context, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
