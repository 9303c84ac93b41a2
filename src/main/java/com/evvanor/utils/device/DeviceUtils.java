/*
 * Collects device and environment facts as strings: a persistent per-install id, system
 * identifiers, display metrics, locale, carrier and network type. getUtma and generateUtma share
 * sUtma under the class lock, so whichever runs first fixes the id for the whole process. getUtma
 * reads the saved file once and writes a fresh id when the file is missing or blank. Most other
 * getters read Android system services directly and turn a null into an empty string.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evvanor.utils.Constants;
import com.evvanor.utils.encode.EncoderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息，取不到的值返回""
 */
public class DeviceUtils {
    /**
     * Process-wide id cache; once non-null, both getUtma and generateUtma return it without
     * touching the file again.
     */
    private static String sUtma;

    /**
     * 设备持久id：首次生成后保存在应用私有目录的 UTMA_C.DAT 中
     */
    public static synchronized String getUtma(Context context) {
        if (sUtma != null) {
            return sUtma;
        }
        File file = new File(context.getFilesDir(), Constants.UTMA_INF);
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // Sizes the buffer to the whole file and reads once; a negative count from read is
                // clamped to zero, so an empty file yields an empty string.
                byte[] buf = new byte[(int) file.length()];
                int n = in.read(buf);
                in.close();
                String saved = new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
                // Trimming first means a file holding only whitespace counts as blank and falls
                // through to generating a new id.
                if (!saved.isEmpty()) {
                    sUtma = saved;
                    return sUtma;
                }
            }
            // Reached when the file is absent or blank; generateUtma also stores the id in sUtma,
            // so the write below saves the same value that is returned.
            String utma = generateUtma();
            FileOutputStream out = new FileOutputStream(file);
            out.write(utma.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also the exit after a write or an exception; because generateUtma returns the cached
        // value when present, this is the id just written, or a freshly generated one if reading
        // failed before any id was cached.
        return generateUtma();
    }

    /**
     * 本进程的utma，尚未读取时新生成一个
     */
    public static synchronized String generateUtma() {
        if (sUtma == null) {
            // MD5 of a random UUID joined with the current millis, giving 32 lowercase hex
            // characters.
            sUtma = EncoderUtil.encodeByMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        }
        return sUtma;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 厂商 + 型号
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is considered; the first match returns, and no match
            // or an exception gives an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits joined by colons; for example
                    // bytes 0x02 and 0xAB give 02:AB.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 宽x高，单位像素
     */
    public static String getResolution(Context context) {
        // getHeigthAndWeigth returns {height, width}, so index 1 goes first; a screen 1080 wide
        // and 2340 high gives 1080x2340.
        int[] size = getHeigthAndWeigth(context);
        return size[1] + "x" + size[0];
    }

    /**
     * {高, 宽}，单位像素
     */
    public static int[] getHeigthAndWeigth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.heightPixels, dm.widthPixels};
    }

    /**
     * 屏幕密度dpi
     */
    public static String getDisplay(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getLocation(Context context) {
        return LocationUtil.getLocationStr(context);
    }

    /**
     * IMEI，无权限或无法读取时为""
     */
    public static String getImeiFitstCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without phone-state permission; the catch
            // turns that into an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOaidCode(Context context) {
        return OaidUtil.getInstance().getOaid();
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 运营商名称
     */
    public static String getOper(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 运营商编号（MCC+MNC）
     */
    public static String getOperNEW(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimOperator();
        return code == null ? "" : code;
    }

    /**
     * 网络类型：wifi、mobile 或 none
     */
    public static String getNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives none; any connected type other
        // than Wi-Fi, such as Ethernet, is reported as mobile.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
