/*
 * Encrypts and decrypts strings with the JCE "DES" cipher, carrying ciphertext as Base64 through
 * Base64Utils. The static methods take an explicit key; the instance methods always use the static
 * defaultKey. Crypto failures never escape: both directions log them and return an empty string,
 * though decrypt still declares UnsupportedEncodingException from decoding.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static String defaultKey = "CHANGEME";

    public DesCipher() {
        this(defaultKey);
    }

    public DesCipher(String encryptKey) {
    }

    public static String decrypt(String dataBase64Str, String key) throws UnsupportedEncodingException {
        byte[] data = Base64Utils.decode(dataBase64Str);
        // The key must be exactly 8 characters; a wrong or null key, undecodable input or empty
        // data all return "" before any cipher is created.
        if (key == null || key.length() != 8 || data == null || data.length <= 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE; key bytes and the resulting String both use the
            // platform default charset.
            cipher.init(2, new SecretKeySpec(key.getBytes(), "DES"));
            return new String(cipher.doFinal(data));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * Argument order is key first, the reverse of decrypt.
     */
    public static String encrypt(String key, String input) {
        String outputBase64Str = "";
        try {
            Cipher cipher = Cipher.getInstance("DES");
            byte[] bKey = key.getBytes();
            // Length is checked in encoded bytes, not characters, so a key of 8 non-ASCII
            // characters may exceed 8 bytes and be rejected.
            if (bKey != null && bKey.length == 8) {
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, new SecretKeySpec(bKey, "DES"));
                byte[] inputBytes = input.getBytes();
                if (inputBytes != null && inputBytes.length > 0) {
                    outputBase64Str = Base64Utils.encode(cipher.doFinal(inputBytes));
                } else {
                    Logger.debug("des", "desEncode: 请输入要加密内容");
                }
            } else {
                Logger.debug("des", "desEncode: 请输入8位密码");
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            Logger.error(e);
        }
        // Stays "" whenever the key or input was rejected or the cipher failed.
        return outputBase64Str;
    }

    public String decrypt(String cipherText) throws UnsupportedEncodingException {
        return decrypt(cipherText, defaultKey);
    }

    public String encrypt(String text) {
        return encrypt(defaultKey, text);
    }
}
