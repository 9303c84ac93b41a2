/*
 * Stateless helpers for byte work: hex encoding and decoding, random bytes, stream draining, Java
 * object serialization, HMAC-SHA1 and MD5 digests, and checked copies of untyped maps and lists.
 * The methods do not call one another. Serialization errors are logged and turned into null, while
 * hmacSha1 rethrows as RuntimeException and readStream lets IOException through.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // A null array is treated as empty and yields an empty string. Masking with 0xff maps
        // negative bytes into 0..255, so -1 becomes ff rather than ffffffff, and single digits get
        // a leading zero, so 10 becomes 0a.
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xff);
            if (hexString.length() == 1)
                builder.append('0');
            builder.append(hexString);
        }
        return builder.toString().toLowerCase();
    }

    /**
     * Zero gives an empty array; a negative size throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int size) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[size];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int limit = 16 * 1024;
        byte[] bytes = new byte[limit];
        int count = limit;
        // Reads in chunks of up to 16 KiB until end of stream; the stream is left open, so the
        // caller still owns it.
        while ((count = inputStream.read(bytes, 0, limit)) != -1) {
            byteArrayOutputStream.write(bytes, 0, count);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] serialize(Serializable obj) {
        ObjectOutputStream out;
        byte[] result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            // Any IOException, such as an object graph holding a non-serializable field, is logged
            // and leaves result null.
            out.writeObject(obj);
            out.flush();
            result = bos.toByteArray();
            out.close();
            bos.close();
        } catch (IOException e) {
            Logger.logError(e);
        }
        return result;
    }

    /**
     * Each pair of characters becomes one byte, high nibble first: "1f" gives (1 << 4) + 15 = 31.
     * An odd length reads past the end on the last pair and throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] hmacSha1(byte[] value, byte[] keyBytes) {
        byte[] result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            result = mac.doFinal(value);
        } catch (Exception e) {
            // Failures such as an empty or invalid key are wrapped in an unchecked exception
            // instead of being logged.
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Same lowercase two-digit encoding as bytesToHex, but a null array throws
     * NullPointerException instead of giving an empty string.
     */
    public static String toHexString(byte[] barray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < barray.length; i++) {
            if (Integer.toHexString((0x000000ff & barray[i])).length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString((0x000000ff & barray[i])));
        }
        return sb.toString();
    }

    public static byte[] md5(byte[] str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            // If MD5 is unavailable, the input bytes are returned unchanged in place of a 16-byte
            // digest.
            return str;
        }

        messageDigest.update(str);
        byte[] resultByteArray = messageDigest.digest();
        return resultByteArray;
    }

    public static Object deserialize(byte[] data) {
        if (data == null)
            return null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(bis);
            // Any failure, including an unknown class or corrupt data, is logged and returns null,
            // so a null result looks the same as a stored null.
            Object result = in.readObject();
            bis.close();
            return result;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Checks every entry against the given types; a mismatch throws ClassCastException and a null
     * map throws NullPointerException.
     */
    public static <K, V> HashMap<K, V> castMap(HashMap<?, ?> map, Class<K> keyClass, Class<V> valueClass) {
        HashMap<K, V> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(keyClass.cast(entry.getKey()), valueClass.cast(entry.getValue()));
        }
        return result;
    }

    /** Checks every item against the given type; a mismatch throws ClassCastException. */
    public static <T> ArrayList<T> castList(ArrayList<?> list, Class<T> itemClass) {
        // Unlike castMap, a null list gives null instead of throwing.
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (Object item : list) {
            result.add(itemClass.cast(item));
        }
        return result;
    }
}
