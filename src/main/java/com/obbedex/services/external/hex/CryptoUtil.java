/*
 * Static crypto helpers. hmacSha256 returns the lowercase hex HMAC-SHA256 of a string. rsaEncrypt
 * strips PEM markers from a public key, encrypts the data chunk by chunk with RSA and PKCS#1
 * padding, and returns the joined ciphertext as Base64. Both turn strings into bytes with the
 * platform default charset.
 */
package com.obbedex.services.external.hex;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    public static String hmacSha256(String key, String content) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        byte[] rawHmac = sha256_HMAC.doFinal(content.getBytes());
        // Example: the 32-byte digest becomes a 64-character lowercase hex string.
        return toHex(rawHmac);
    }

    private static String toHex(byte[] hash){
        final char hexArray[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        char[] hexChars = new char[hash.length * 2];
        int v;
        int j = 0;
        for ( byte aHash : hash ) {
            // Masking with 0xFF turns the signed byte into 0..255 so both table lookups stay in
            // range; e.g. byte -1 becomes 255, which gives "ff".
            v = aHash & 0xFF;
            hexChars[j++] = hexArray[v >>> 4];
            hexChars[j++] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String rsaEncrypt(final byte[] data, final String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        final String PEM_HEADER = "-+BEGIN PUBLIC KEY-+\\r?\\n";
        final String PEM_FOOTER = "-+END PUBLIC KEY-+\\r?\\n?";

        // The pattern removes header and footer lines made of any run of dashes, with either line
        // ending, and leaves the Base64 body for decoding.
        final String rawKeyData = publicKey.replaceAll("(" + PEM_HEADER + "|" + PEM_FOOTER + ")", "");

        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        final byte[] keyBin = Base64.decode(rawKeyData, Base64.DEFAULT);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, or generatePublic
        // throws InvalidKeySpecException.
        final PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBin));

        final Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        final byte[] blockedCipherText = cipherInBlocks(cipher, data, Cipher.ENCRYPT_MODE);

        return Base64.encodeToString(blockedCipherText, Base64.DEFAULT);
    }

    private static byte[] cipherInBlocks(Cipher cipher, byte[] data, int flag) throws BadPaddingException, IllegalBlockSizeException {
        final int blockSize = cipher.getBlockSize();
        byte[] res = new byte[0];
        // Data is cut into blockSize-byte chunks, with a shorter last chunk, and each chunk is
        // encrypted on its own and appended in order; e.g. 250 bytes with a block size of 100
        // gives chunks of 100, 100 and 50. Empty data returns an empty array.
        for (int i = 0, l = data.length; i < l; i += blockSize) {
            int len = i + blockSize > l ? l : i + blockSize;
            byte[] temp = java.util.Arrays.copyOfRange(data, i, len);
            res = concat(res, cipher.doFinal(temp));
        }
        return res;
    }

    /**
     * Returns a new array holding first's bytes followed by second's, leaving both inputs
     * unchanged; cipherInBlocks recopies its growing result once per chunk.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < first.length; i++) result[i] = first[i];
        for (int i = 0; i < second.length; i++) result[i + first.length] = second[i];
        return result;
    }
}
