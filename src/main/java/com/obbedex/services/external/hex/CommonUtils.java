/*
 * Static helpers with no shared state: bounded random longs, timestamped keys, lowercase hex
 * encoding, showing the soft keyboard, draining a stream into a byte array and MD5 digests.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    public static long randomLong(long high) {
        // Math.random is in [0, 1) and the cast truncates toward zero, so a positive high gives 0
        // to high-1, e.g. high 10 gives 0..9.
        return (long) (Math.random() * high);
    }

    public static String concatWithTimestamp(String moduleName, String errorCode) {
        // Milliseconds since boot are appended with no separator, e.g. "pay", "E1" and 123456 give
        // "payE1123456".
        return moduleName + errorCode + SystemClock.elapsedRealtime();
    }

    public static String toHexString(byte[] in) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < in.length; i++) {
            // Masking with 0xff maps a signed byte to 0..255, so -1 gives "ff"; single digits get
            // a leading 0, e.g. 10 becomes "0a", keeping two characters per byte.
            String shex = Integer.toHexString(in[i] & 0xff);
            if (shex.length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(in[i] & 0xff));
        }
        return sb.toString();
    }

    public static void showKeyboard(Context context, EditText focusedView) {
        Object inputManager = context.getSystemService("input_method");
        // If the service is not an InputMethodManager, including null, nothing happens, not even
        // requestFocus.
        if (inputManager instanceof InputMethodManager) {
            focusedView.requestFocus();
            ((InputMethodManager) inputManager).showSoftInput(focusedView, 1);
        }
    }

    public static void ignore(Throwable t) {
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        while (true) {
            // Reads 16 KB chunks until read returns -1; the stream is never closed here, so the
            // caller must close it.
            int bytesRead = inputStream.read(buffer, 0, 16384);
            if (bytesRead == -1) {
                break;
            }
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        return outputStream.toByteArray();
    }

    public static byte[] md5(byte[] in) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(in);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            return in;
        }
    }
}
