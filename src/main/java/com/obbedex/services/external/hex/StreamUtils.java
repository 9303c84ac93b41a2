/*
 * Closes a Closeable, ignoring null and logging an IOException instead of throwing it.
 */
package com.obbedex.services.external.hex;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
