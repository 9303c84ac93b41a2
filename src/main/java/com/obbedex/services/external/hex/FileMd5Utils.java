/*
 * Checks a file against an expected MD5: verify rejects an empty expected value, computes the
 * file's digest as 32 lowercase hex characters and compares the two ignoring case. Any read or
 * digest failure in computeMd5 yields an empty string, so verify then returns false.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Utils {


    /**
     * 计算文件的 MD5 值
     */
    private static String computeMd5(File file) {
        // A null or missing path, or a directory, gives an empty string without opening anything.
        if (null == file || !file.exists() || !file.isFile()) {
            return "";
        }

        MessageDigest digest = null;
        InputStream in = null;
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so the padding
            // to 32 characters restores them: a digest starting with byte 0x0a prints as 0a...
            // rather than a....
            BigInteger bigInt = new BigInteger(1, digest.digest());
            String md5Str = bigInt.toString(16);
            md5Str = String.format("%32s", md5Str).replace(' ', '0');
            return md5Str;
        } catch (IOException e) {
            Logger.logError(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(e);
        } finally {
            // Runs on success and on failure; an error while closing is swallowed, so it cannot
            // replace the result.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * 验证文件的 MD5 是否与给定值一致
     */
    public static boolean verify(File file, String md5String) {

        if (TextUtils.isEmpty(md5String)) {
            return false;
        }
        String fileMd5 = computeMd5(file);
        if (md5String.equalsIgnoreCase(fileMd5)) {
            return true;
        } else {
            return false;
        }
    }

}
