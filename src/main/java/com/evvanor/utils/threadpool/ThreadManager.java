/*
 * Lazily creates one shared instance with a cached pool, which starts new threads as needed and
 * reuses idle ones, so submitted tasks never queue.
 */
package com.evvanor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求使用的线程池
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
