/*
 * Static logging front end over Logger. Calls without a tag use one fixed default tag. The public
 * enabled flag gates debug, verbose and logD, while info, error and logW are always forwarded.
 */
package com.obbedex.services.external.hex;

public class SdkLog {

    /**
     * Off by default and writable from anywhere, so debug, verbose and logD output stays silent
     * until some code sets it to true.
     */
    public static boolean enabled = false;

    public static void debug(String message) {
        debug("UniMatrixSDK", message);
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Logger.debug(tag, message);
        }
    }

    public static void info(String message) {
        info("UniMatrixSDK", message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void verbose(String message) {
        verbose("UniMatrixSDK", message);
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            Logger.verbose(tag, message);
        }
    }

    public static void error(String message) {
        error("UniMatrixSDK", message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void logD(Object... messages) {
        if (enabled) {
            Logger.logDebugObjects(messages);
        }
    }

    public static void logW(String message) {
        Logger.logWarn(message);
    }
}
