/*
 * Reports whether the device's current WebView package has a major version below 60, and builds an
 * intent that opens the store page of that same package. currentPackage supplies the PackageInfo
 * to every public method; it gives null before Android O or when the lookup throws, and each
 * caller treats null as nothing to check or open. canUpgrade reports whether startUpgrade would
 * find an activity to launch.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/**
 * Checks whether the system WebView is too old for the SDK pages, and opens its store page.
 */
public class WebViewVersionChecker {

    /**
     * Oldest WebView major version the pages are meant for.
     */
    private static final int MIN_MAJOR_VERSION = 60;

    private static PackageInfo currentPackage() {
        // getCurrentWebViewPackage exists only from API 26 (O), so older devices always report no
        // package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static boolean isUpgradeNeeded() {
        PackageInfo info = currentPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        try {
            // Only the part before the first dot is read: "59.0.1" gives 59, which is below 60, so
            // true. A non-numeric first part lands in the catch and counts as no upgrade.
            int major = Integer.parseInt(info.versionName.split("\\.")[0]);
            return major < MIN_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Intent storeIntent() {
        PackageInfo info = currentPackage();
        if (info == null) {
            return null;
        }
        // The store link names the WebView package itself, taken from info.packageName.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
        // NEW_TASK lets startUpgrade launch from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean canUpgrade(Context context) {
        Intent intent = storeIntent();
        // resolveActivity returns null when no installed app handles the market: link, so the
        // button can be hidden instead of failing.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void startUpgrade(Context context) {
        Intent intent = storeIntent();
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
