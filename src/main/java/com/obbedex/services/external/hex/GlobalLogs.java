/*
 * Creates named ItemStore instances backed by EventBusImpl, each given the id of the main looper's
 * thread; global is a single shared instance created when the class is loaded.
 */
package com.obbedex.services.external.hex;

import android.os.Looper;

public final class GlobalLogs {

    public static final ItemStore global = createLogger("GLOBAL");

    public static ItemStore createLogger(String name) {
        return new EventBusImpl(name, Looper.getMainLooper().getThread().getId());
    }

}
