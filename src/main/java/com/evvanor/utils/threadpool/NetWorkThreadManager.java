/*
 * Lazily creates one shared instance that holds a fixed pool of three threads, so at most three
 * tasks run at once and the rest wait in its queue.
 */
package com.evvanor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 激活上报、图片下载等后台任务的线程池
 */
public class NetWorkThreadManager {
    private static NetWorkThreadManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized NetWorkThreadManager getInstance() {
        if (instance == null) {
            instance = new NetWorkThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
