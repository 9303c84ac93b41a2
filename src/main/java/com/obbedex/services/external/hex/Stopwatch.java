/*
 * Shared timer that logs elapsed milliseconds under the "timekeeping" tag. start resets the
 * origin; each recordSplit logs the total since start and the time since the previous mark, then
 * becomes the new mark.
 */
package com.obbedex.services.external.hex;

import android.os.SystemClock;

public class Stopwatch {
    private long startTime = 0;
    private long lastTime = 0;
    private String lastLabel = null;

    private static Stopwatch instance = null;

    /**
     * 使用单例避免每次都创建
     * 双重检查只在第一次运行时同步
     */
    public static Stopwatch getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (Stopwatch.class) {
            if (instance != null) {
                return instance;
            }

            instance = new Stopwatch();
            return instance;
        }
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        lastTime = startTime;
        lastLabel = "start";
        Logger.a("timekeeping", "start");
    }

    /**
     * 记录任意代码块的耗时ms
     */
    public void recordSplit(String label, String message) {
        long now = SystemClock.elapsedRealtime();
        // After start at 1000 and a split labelled load at 1250, this logs total:250ms and
        // start->load:250ms.
        Logger.a("timekeeping", "total:" + (now - startTime) + "ms",
            lastLabel + "->" + label + ":" + (now - lastTime) + "ms", message);
        lastTime = now;
        lastLabel = label;
    }
}
