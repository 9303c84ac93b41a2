/*
 * Derives an AES key from the app's package name and uses it in two ways: a CTR transform for the
 * byte arrays the SDK's stores hold, and padded ECB ciphers for the game-event streams. getKey
 * feeds both paths. createCipher takes its context from MuMuApiImpl, so it works only once an
 * application is registered there.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the SDK's stores. encrypt and decrypt are one AES-CTR keystream, so either undoes the
 * other (ClientIdDao and SdkAccountDao store through decrypt and read through encrypt). The key
 * is tied to the app's package. Failures give null.
 */
public class CipherUtil {

    public static byte[] encrypt(byte[] data, SecretKey key) {
        return apply(data, key);
    }

    public static byte[] decrypt(byte[] data, SecretKey key) {
        return apply(data, key);
    }

    /**
     * Hashes a fixed prefix plus the package name with SHA-256 and keeps the first 16 bytes as an
     * AES-128 key. The same package always yields the same key, so stored data stays readable
     * across runs.
     */
    public static SecretKey getKey(Context context) {
        String pkg = context == null ? "" : context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("mumu_sdk_store:" + pkg).getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static SecretKey deriveKey(Context context) {
        return getKey(context);
    }

    /** Block cipher for the game-event files (sealed objects written through cipher streams). */
    public static Cipher createCipher(boolean encryptMode) throws GeneralSecurityException {
        Context context;
        try {
            context = MuMuApiImpl.getApplication();
        } catch (IllegalAccessError e) {
            // getApplication signals a missing application with IllegalAccessError; turning it
            // into GeneralSecurityException lets callers handle it with their other cipher
            // failures.
            throw new GeneralSecurityException("no application yet");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, getKey(context));
        return cipher;
    }

    private static byte[] apply(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The mode is always ENCRYPT_MODE because CTR XORs the keystream with the input either
            // way, so with the same key and IV this one call both encrypts and decrypts.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger.logException(e);
            return null;
        }
    }
}
