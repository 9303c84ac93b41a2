/*
 * Decides whether to treat the device as x86, either by matching three build ids or by reading the
 * machine field of the system libc's ELF header.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class X86DeviceChecker {
    /**
     * A match on any of the three Build.ID values makes isX86Libc return true without reading any
     * file.
     */
    public static boolean isSpecialBuild() {
        return "V417IR".equals(Build.ID) || "PI".equals(Build.ID) || "W528JS".equals(Build.ID);
    }

    public static boolean isX86Libc() {
        if (isSpecialBuild()) return true;
        // The file is looked up under the system root directory; if it does not exist the result
        // is false.
        File file = new File(Environment.getRootDirectory(), "lib/libc.so");
        if (file.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                // e_machine field of the ELF header
                randomAccessFile.seek(18L);
                byte[] header = new byte[2];
                randomAccessFile.readFully(header);
                // The two bytes are combined low byte first: bytes 0x3E and 0x00 give 62, which
                // counts as a match, as does 3.
                int i = ((header[0] & 255) | ((header[1] & 255) << 8));
                boolean isX86 = (i == 3 || i == 62);
                try {
                    randomAccessFile.close();
                    return isX86;
                } catch (IOException e) {
                    return isX86;
                }
            } catch (IOException e2) {
                // A read error, such as a file shorter than 20 bytes, is logged and gives false.
                Logger.logException(e2);
                boolean result = false;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                        return false;
                    } catch (IOException e3) {
                        return false;
                    }
                }
                return result;
            } catch (Throwable th) {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        return false;
    }
}
