/*
 * Shared static thread pool: execute hands a runnable to one executor with 5 core threads, up to
 * 10 threads and a queue of 10.
 */
package com.obbedex.services.external.hex;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {
    private static int corePoolSize = 5;
    private static int maxPoolSize = 10;
    /**
     * Passed with TimeUnit.SECONDS, so threads above the core stay idle up to 10000 seconds.
     */
    private static int keepAliveTime = 10000;
    /**
     * Extra threads start only once this queue is full; with 10 running and 10 queued, execute
     * throws RejectedExecutionException under the default policy.
     */
    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 0 in creation order.
            return new Thread(r, "myThreadPool" + " thread:" + counter.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory);

    public static void execute(Runnable r) {
        executor.execute(r);
    }

}
