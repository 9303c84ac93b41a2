/*
 * Returns the lowercase hex MD5 digest of the app's first signing certificate, or an empty string
 * when any step fails, in which case the error is logged.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUtils {
    public static String getLocalSignMd5() {
        String sign = "";
        try {
            Context context = MuMuApiImpl.getApplication();
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sigs = packageInfo.signatures;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Only the first signature is hashed.
            md.update(sigs[0].toByteArray());
            sign = toHex(md.digest());
        } catch (Exception e) {
            Logger.logErrorObjects("getLocalSign failed : " + e.getMessage());
        }
        return sign;
    }

    /**
     * Bytes below 0x10 get a leading zero so each byte gives two characters, 0x0a as "0a" and 0xff
     * as "ff"; a 16-byte MD5 therefore becomes 32 characters, and null yields "".
     */
    private static String toHex(byte[] buffer) {
        if (buffer == null) return "";

        StringBuffer strBuf = new StringBuffer(buffer.length * 2);
        int i;

        for (i = 0; i < buffer.length; i++) {
            if (((int) buffer[i] & 0xff) < 0x10)
                strBuf.append("0");

            strBuf.append(Long.toString((int) buffer[i] & 0xff, 16).toLowerCase());
        }

        return strBuf.toString().trim();
    }
}
