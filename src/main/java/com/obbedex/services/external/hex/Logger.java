/*
 * Static logging facade that writes to the Android log under the MUMUSDK tag unless a caller
 * passes its own tag. Two flags, both off at start, gate the output. textLogEnabled controls the
 * single-string methods, and verboseLogEnabled controls the varargs, object and exception methods.
 * The many short-named methods are aliases that forward to the object forms, which build their
 * text with formatMessage.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Logger {

    /**
     * Set by setTextLogEnabled or setEnabled.
     */
    private static boolean textLogEnabled;
    /**
     * Only setEnabled turns this on, so the varargs methods stay silent after
     * setTextLogEnabled(true) alone.
     */
    private static boolean verboseLogEnabled;

    public static void setTextLogEnabled(boolean enabled) {
        Logger.textLogEnabled = enabled;
    }

    public static void logDebug(String msg) {
        if (!textLogEnabled) {
            return;
        }
        Log.d("MUMUSDK", msg);
    }

    /**
     * Gated by the verbose flag, not the text flag. A null throwable logs a fixed placeholder
     * instead of a stack trace.
     */
    public static void logException(Throwable th) {
        if (!verboseLogEnabled) {
            return;
        }
        String throwable;
        if (th == null) {
            throwable = "Exception:null";
        } else {
            throwable = Log.getStackTraceString(th);
        }
        Log.e("MUMUSDK", throwable);
    }

    public static void logDebugObjects(Object... messages) {
        if (!verboseLogEnabled) {
            return;
        }
        Log.d("MUMUSDK", formatMessage(messages));
    }

    public static void logError(String msg) {
        if (!textLogEnabled) {
            return;
        }
        Log.e("MUMUSDK", msg);
    }

    public static void logErrorObjects(Object... messages) {
        if (!verboseLogEnabled) {
            return;
        }
        Log.e("MUMUSDK", formatMessage(messages));
    }

    /**
     * Not gated by either flag. Every argument is followed by " >> ". Maps become
     * size:key=value&..., lists and sets become size:a|b, throwables become their stack trace, and
     * anything else its string form, with null printed as null. For example, x with a list of 1
     * and 2 gives x >> 2:1|2 >> , and an empty map gives 0: >> .
     */
    public static String formatMessage(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            if (message instanceof String) {
                sb.append(message);
            } else if (message instanceof Map) {
                Map m = (Map) message;
                sb.append(m.size());
                sb.append(":");
                for (Object key : m.keySet()) {
                    sb.append(key);
                    sb.append("=");
                    sb.append(m.get(key));
                    sb.append("&");
                }
                // Drops the trailing separator. This is skipped for an empty map, where nothing
                // follows the colon.
                if (!m.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (message instanceof List) {
                List s = (List) message;
                sb.append(s.size());
                sb.append(":");
                for (Object value : s) {
                    sb.append(value);
                    sb.append("|");
                }
                if (!s.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (message instanceof Set) {
                Set s = (Set) message;
                sb.append(s.size());
                sb.append(":");
                for (Object value : s) {
                    sb.append(value);
                    sb.append("|");
                }
                if (!s.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (message instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) message));
            } else {
                sb.append(message);
            }
            sb.append(" >> ");
        }
        return sb.toString();
    }

    public static void logInfo(String msg) {
        if (!textLogEnabled) {
            return;
        }
        Log.i("MUMUSDK", msg);
    }

    public static void logWarn(String msg) {
        if (!textLogEnabled) {
            return;
        }
        Log.w("MUMUSDK", msg);
    }

    public static void logInfoObjects(Object... messages) {
        if (!verboseLogEnabled) {
            return;
        }
        Log.i("MUMUSDK", formatMessage(messages));
    }

    public static void logVerbose(Object... messages) {
        if (!verboseLogEnabled) {
            return;
        }
        Log.v("MUMUSDK", formatMessage(messages));
    }

    public static void logWarnObjects(Object... messages) {
        if (!verboseLogEnabled) {
            return;
        }
        Log.w("MUMUSDK", formatMessage(messages));
    }

    /** Switches both the text and the verbose output. */
    public static void setEnabled(boolean enabled) {
        Logger.textLogEnabled = enabled;
        Logger.verboseLogEnabled = enabled;
    }

    /**
     * The overload chosen matters. A lone String picks logError(String) under the text flag, a
     * Throwable comes here under the verbose flag, and any other argument list goes to
     * logError(Object...).
     */
    public static void logError(Throwable th) {
        logException(th);
    }

    public static void logError(Object... messages) {
        logErrorObjects(messages);
    }

    public static void logWarning(Object... messages) {
        logWarnObjects(messages);
    }

    /**
     * This and the other debug aliases below all forward to logDebugObjects, so they share the
     * verbose gate.
     */
    public static void log(Object... messages) {
        logDebugObjects(messages);
    }

    public static void d(Object... messages) {
        logDebugObjects(messages);
    }

    public static void debug(Object... messages) {
        logDebugObjects(messages);
    }

    public static void debugWithTag(Object... messages) {
        logDebugObjects(messages);
    }

    public static void print(Object... messages) {
        logDebugObjects(messages);
    }

    public static void logAll(Object... messages) {
        logDebugObjects(messages);
    }

    public static void logMessages(Object... messages) {
        logDebugObjects(messages);
    }

    public static void a(Object... messages) {
        logDebugObjects(messages);
    }

    public static void info(Object... messages) {
        logInfoObjects(messages);
    }

    public static void verbose(Object... messages) {
        logVerbose(messages);
    }

    public static void w(Object... messages) {
        logWarnObjects(messages);
    }

    public static void warn(Object... messages) {
        logWarnObjects(messages);
    }

    public static void e(Object... messages) {
        logErrorObjects(messages);
    }

    public static void error(Object... messages) {
        logErrorObjects(messages);
    }

    public static void exception(Throwable th) {
        logException(th);
    }

    /** Tagged forms (SdkLog): debug and verbose follow the text switch, info and error always print. */
    public static void debug(String tag, String msg) {
        if (textLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (textLogEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (textLogEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Unlike info(tag, msg), this form is gated by the text flag.
     */
    public static void logInfo(String tag, String msg) {
        if (textLogEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Prints regardless of both flags.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
