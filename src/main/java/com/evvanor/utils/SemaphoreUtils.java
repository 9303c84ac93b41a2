/*
 * Keeps a process-wide semaphore that starts with zero permits. tryAcquire succeeds without
 * blocking only after release has added a permit, and each success uses up one permit.
 */
package com.evvanor.utils;

import java.util.concurrent.Semaphore;

public class SemaphoreUtils {
    private static SemaphoreUtils mInstance;
    private Semaphore sem = null;

    private SemaphoreUtils() {
        sem = new Semaphore(0);
    }

    public static SemaphoreUtils getInstance() {
        if (null == mInstance) {
            mInstance = new SemaphoreUtils();
        }

        return mInstance;
    }

    public boolean tryAcquire() {

        if (null != sem) {
            return sem.tryAcquire();
        }
        return false;
    }


    public void release() {

        if (null != sem) {
            sem.release();
        }
    }

}
