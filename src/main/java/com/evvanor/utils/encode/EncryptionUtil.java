/*
 * Encrypts and decrypts request and response text with AES and builds a new Cipher on every call
 * from the key string. Failures are printed and returned as an empty string, so callers cannot
 * tell an empty plain text from an error.
 */
package com.evvanor.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request/response cipher of HttpsRequest (the stand-in server uses the same).
 * <p>
 * Algorithm: AES/ECB/PKCS5Padding. Key: the first 16 bytes (UTF-8) of the key string, zero-padded
 * if shorter. Encoding: UTF-8 plain text, cipher text in standard Base64 without line breaks.
 * <p>
 * Key string, from the ts sent beside the cipher text (md5 = 32 lowercase hex chars):
 * - common APIs (postData, postNoMixData, decodeCommonResult): EncoderUtil.getEvenStr(md5(ts) + md5(ts)),
 *   the characters at indices 0,2,4,...; request ts = md5(millis + random), query/form fields p and ts.
 * - SDK APIs (postSDKData, decodeSDKResult): EncoderUtil.getSDKEvenStr(md5(ts) + md5(ts)), indices 1,3,5,...;
 *   request ts = unix seconds.
 * Replies are {"code":0,"msg":"","data":{"d":cipher,"ts":ts}} with data.d decrypting to a JSON text.
 * encrypt/decrypt and encryptSDK/decryptSDK use the same algorithm; only the key string differs.
 */
public class EncryptionUtil {

    public static String encrypt(String plain, String key) {
        try {
            // A null plain text throws inside the try and also ends as an empty string.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String data, String key) {
        try {
            // Malformed Base64, or cipher text made with a different key, usually fails the
            // padding check and yields an empty string rather than an exception.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptSDK(String plain, String key) {
        return encrypt(plain, key);
    }

    public static String decryptSDK(String data, String key) {
        return decrypt(data, key);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // copyOf truncates or zero-pads to exactly 16 bytes, so a 32-character key string from
        // EncoderUtil uses only its first 16 characters and AES-128 is always selected; a null key
        // throws and ends in the callers' catch.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
