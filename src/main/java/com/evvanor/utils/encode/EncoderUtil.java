/*
 * Supplies the digest and key helpers used by request encryption: an MD5 hex string and two
 * pickers that take every other character, starting at index 0 or 1. Given an MD5 string doubled
 * to 64 characters, each picker returns a 32-character key string.
 */
package com.evvanor.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 请求加密用到的摘要与取key方法，见 EncryptionUtil 顶部的格式说明
 */
public class EncoderUtil {
    private static final Random RANDOM = new Random();

    /**
     * 32位小写十六进制MD5
     */
    public static String encodeByMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0..255 keeps negative bytes as two hex digits, so the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 取偶数位（下标0,2,4...）的字符，通用接口的key
     */
    public static String getEvenStr(String str) {
        return pick(str, 0);
    }

    /**
     * 取奇数位（下标1,3,5...）的字符，SDK接口的key
     */
    public static String getSDKEvenStr(String str) {
        return pick(str, 1);
    }

    /**
     * 6位随机数字
     */
    public static String ranNumber() {
        // nextInt(900000) yields 0..899999, so the result lies in 100000..999999 and always has
        // six digits.
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    private static String pick(String str, int start) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (int i = start; i < str.length(); i += 2) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }
}
