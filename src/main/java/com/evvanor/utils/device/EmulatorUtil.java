/*
 * Reports a likely emulator when the build fingerprint, model or hardware name contains known
 * emulator markers; null fields become empty strings, so they simply never match.
 */
package com.evvanor.utils.device;

import android.os.Build;

/**
 * 模拟器检测：按系统构建信息判断
 */
public class EmulatorUtil {

    public static boolean emulatorDetectUtilCheck() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
