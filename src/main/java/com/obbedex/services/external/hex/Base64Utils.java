/*
 * Converts between bytes and Base64 text using Android's NO_WRAP flag, with UTF-8 for the text
 * side.
 */
package com.obbedex.services.external.hex;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text of byte data (no line breaks).
 */
public class Base64Utils {

    public static byte[] decode(String text) throws UnsupportedEncodingException {
        // Both null text and malformed Base64 give null instead of throwing, so every caller must
        // check the result.
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(byte[] data) throws UnsupportedEncodingException {
        return new String(Base64.encode(data, Base64.NO_WRAP), "UTF-8");
    }
}
