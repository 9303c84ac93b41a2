package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the SDK's stores. encrypt gives AES-CTR under a fresh random IV, which leads its
 * output; decrypt reads the IV back. The key is made at random on first use and kept in the app's
 * private preferences. Failures give null.
 */
public class CipherUtil {

    public static byte[] encrypt(byte[] data, SecretKey key) {
        byte[] iv = CryptoUtils.randomBytes(16);
        byte[] body = apply(data, key, iv);
        if (body == null) {
            return null;
        }
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, SecretKey key) {
        if (data == null || data.length < 16) {
            return null;
        }
        return apply(Arrays.copyOfRange(data, 16, data.length), key, Arrays.copyOf(data, 16));
    }

    public static synchronized SecretKey getKey(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("mumu_sdk_store", Context.MODE_PRIVATE);
        String key = sp.getString("key", null);
        if (key == null) {
            key = Base64.encodeToString(CryptoUtils.randomBytes(16), Base64.NO_WRAP);
            sp.edit().putString("key", key).commit();
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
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
            throw new GeneralSecurityException("no application yet");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, getKey(context));
        return cipher;
    }

    private static byte[] apply(byte[] data, SecretKey key, byte[] iv) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger.logException(e);
            return null;
        }
    }
}
