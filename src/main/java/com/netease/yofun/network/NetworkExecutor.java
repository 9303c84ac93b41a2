/*
 * A single process-wide instance runs requests and holds their shared state. execute hands work to
 * a cached thread pool, which creates threads as needed and reuses idle ones. post,
 * postToMainThread and postDelayed queue work on a Handler bound to the main looper. The header
 * map is guarded by its own lock and handed out only as copies, and the sign key is volatile, so
 * both can be set from any thread.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the hub's requests on background threads, posts their callbacks to the main thread, and
 * holds the headers and the sign key that every request shares.
 */
public final class NetworkExecutor {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NetworkExecutor sInstance = new NetworkExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Empty until SdkInitializer.apply sets the app key from the config.
     */
    private volatile String signKey = "";

    private NetworkExecutor() {
    }

    public static NetworkExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void post(Runnable runnable) {
        postToMainThread(runnable);
    }

    /**
     * The delay counts from the moment of posting, and the runnable still runs on the main thread.
     */
    public void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * A repeated key replaces the earlier value; requests built earlier keep the copy they already
     * took.
     */
    public void setHeader(String key, String value) {
        synchronized (headers) {
            headers.put(key, value);
        }
    }

    /**
     * A copy; Request takes one when it is built.
     */
    public Map<String, String> getHeaders() {
        synchronized (headers) {
            return new HashMap<>(headers);
        }
    }

    /**
     * Key of the X-Param-sign header: the channel app key from the hub config.
     */
    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
