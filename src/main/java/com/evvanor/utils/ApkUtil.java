/*
 * Wraps PackageManager lookups and intents to read an APK archive's package name and version,
 * check whether a package is installed, launch or install an app, and delete downloaded APKs, plus
 * static helpers for the local version code and URL file names. One instance, made on the first
 * getInstance call, holds the context and the public fields that getApkInfo fills, so those fields
 * describe the last archive parsed. installApk stores the APK's absolute path under "cacheApkPath"
 * through SpUtils, and deleteLocalApk reads that key back, so it only finds a path after an
 * install has stored one.
 */
package com.evvanor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.SpUtils;

import java.io.File;
import java.util.List;

public class ApkUtil {

    Context mContext;
    private static ApkUtil apkUtil;
    /**
     * Overwritten by each getApkInfo call, and null after an archive that could not be parsed.
     */
    PackageInfo packageInfo;
    /**
     * These four fields are not reset when parsing fails, so they keep the values of the previous
     * successful archive.
     */
    public  String packageName;
    public  String version;
    public  String appName;
    public  int versionCode;

    /**
     * Synchronized so that two first calls cannot create two instances; any context passed after
     * the first call is ignored.
     */
    public static synchronized ApkUtil getInstance(Context context) {
        if (apkUtil == null) {
            apkUtil = new ApkUtil(context);
        }
        return apkUtil;
    }

    private ApkUtil(Context context) {
        mContext = context;
    }

    public ApkUtil getApkInfo(String apkPath) {
        // Returns null for a path that is not a parsable archive, which sends control to the null
        // return below.
        packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            try {
                packageName = packageInfo.applicationInfo.packageName;
                version = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                LoggerUtil.d("packageName:" + packageName + "  version:" + version);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning this allows getInstance(ctx).getApkInfo(path).packageName, but callers
            // must check for the null returned when parsing fails.
            return this;
        } else {
            return null;
        }
    }

    /**
     * 检查程序是否安装了
     * @param packageName 需要检查的程序包名
     * @return true为已安装，false为未安装
     */
    public boolean apkInstallCheck(String packageName) {
        boolean isInstalled = false;
        if (packageName == null || packageName.isEmpty()) {
            return isInstalled;
        }
        // Flag 0 asks for no extra details, because only packageName is compared below.
        List<PackageInfo> packageInfoList = mContext.getPackageManager().getInstalledPackages(0);
        if (packageInfoList == null || packageInfoList.isEmpty()) {
            return isInstalled;
        }
        // Stops at the first exact, case-sensitive match; a null or empty name never reaches this
        // loop.
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageName.equals(packageInfoList.get(i).packageName)) {
                isInstalled = true;
                LoggerUtil.d("已安装");
                return isInstalled;
            }
        }
        return isInstalled;
    }

    /**
     * 安装
     */
    public void installApk(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(file);
        LoggerUtil.d("安装包路径==" + file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = reflectFileProvider(mContext,
                    mContext.getPackageName() + ".fileprovider",
                    apk);

            if (apkUri == null) {
                // Without a URI nothing is started and no path is stored.
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        // Stored before launching so deleteLocalApk can later remove the same file.
        SpUtils.setStringValue(mContext, "cacheApkPath", apk.getAbsolutePath());
        // FLAG_ACTIVITY_NEW_TASK is set on both branches because mContext need not be an Activity.
        mContext.startActivity(intent);
    }

    /**
     * Finds FileProvider by name, trying AndroidX first and then the support library, so it works
     * with whichever is present; returns null when neither exists or the call fails.
     */
    public static Uri reflectFileProvider(Context context, String authority, File file) {
        Class providerClass = null;
        try {
            providerClass = Class.forName("androidx.core.content.FileProvider");
        } catch (Exception e) {

        }
        if (providerClass == null) {
            try {
                providerClass = Class.forName("android.support.v4.content.FileProvider");
            } catch (Exception e) {

            }
        }

        if (providerClass == null) {
            return null;
        }

        try {
            // Calls the static getUriForFile(Context, String, File) through RefInvoke with the
            // class name that was found.
            Uri uri = (Uri) RefInvoke.invokeStaticMethod(providerClass.getName(), "getUriForFile", new Class[]{Context.class, String.class, File.class}, new Object[]{context, authority, file});
            // 确认 getUriForFile 方法存在，不存在时抛出异常
            providerClass.getDeclaredMethod("getUriForFile", Context.class, String.class, File.class);
            if (uri == null) {
                LoggerUtil.d("更新无安装文件");
                return null;
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.d("更新安装异常：" + e.getMessage());
            return null;
        }
    }

    /**
     * getLaunchIntentForPackage returns null for packages without a launcher activity, and
     * nothing is launched then.
     */
    public void openApk(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        mContext.startActivity(intent);
    }

    /**
     * 删除本地安装包
     */
    public void deleteLocalApk(String packageName) {
        // The argument is only checked for emptiness; the file deleted is the one whose path was
        // last stored by installApk.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        File result = new File(SpUtils.getStringValue(mContext, "cacheApkPath").toString());
        LoggerUtil.d("删除安装包路径==" + result.getAbsolutePath());
        // The boolean result of delete is ignored, so a missing file is passed over silently.
        result.delete();
    }

    /**
     * 删除本地安装包
     */
    public void deleteLocalPathApk(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        File result = new File(file);
        LoggerUtil.d("删除安装包路径==" + result.getAbsolutePath());
        result.delete();
    }


    /**
     * True only when info names this app's own package and has a higher versionCode; for example
     * archive 12 against installed 11 gives true, while 11 against 11 or another package gives
     * false.
     */
    private static boolean compare(PackageInfo info, Context context) {
        if (info == null) {
            LoggerUtil.d("apkInfo == null");
            return false;
        } else {
            String packageName = context.getPackageName();
            if (info.packageName.equals(packageName)) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    if (info.versionCode > packageInfo.versionCode) {
                        LoggerUtil.d("当前apk版本号为低版本");
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        LoggerUtil.d("当前已经是最新版本");
        return false;
    }


    public static int getLocalVersion(Context ctx) {
        // Stays 0 when the lookup of the own package fails.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            if (packageInfo != null) {
                localVersion = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 从下载地址中获取文件名字
     */
    public static final String getFileNameForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Both null and "" throw NullPointerException.
            throw new NullPointerException("url is null");
        }
        // Keeps the text after the last slash: "dl/v2/game.apk" gives "game.apk", a string with no
        // slash is returned whole, and a trailing slash gives "".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return fileName;
    }
}
