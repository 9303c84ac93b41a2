/*
 * Checks for an app update, then downloads and installs the new package through one shared
 * controller. checkUpgrade first obtains a device token, then asks the API client whether an
 * update is needed, and either hands the envelope to the caller or deletes a stale package.
 * startDownload reads a small record in shared preferences to skip a finished download or resume a
 * partial one. The downloader's callbacks rewrite that record and fan events out to every
 * registered UpgradeListener. install then hands the file to the system package installer.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.obbedex.services.R;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.ToastUtils;

import java.io.File;
import java.util.HashSet;

public class AppUpgrader {
    /**
     * Single shared instance that holds the listeners, the current UpgradeInfo and the download
     * session, so every caller works on the same download.
     */
    public static final UpgradeController controller = new UpgradeControllerImpl();

    public interface UpgradeController {
        void addListener(UpgradeListener listener);

        void removeListener(UpgradeListener listener);

        void checkUpgrade(Activity activity, UpgradeInfoCallback callback);

        void startDownload(UpgradeInfo upgradeInfo, boolean resetDownload);

        void pauseDownload();

        void install(Context context);

        void cancelDownload();
    }

    public interface UpgradeListener {
        void onStart(UpgradeInfo upgradeInfo);

        void onProgress(long received, long total);

        void onPaused();

        void onDownloaded();

        void onCancelled();

        void onError(int errorCode, String message);
    }

    public interface UpgradeInfoCallback {
        void onUpgradeInfo(UpgradeEnvelope upgradeEnvelope);
    }

    /**
     * Persisted record of the last download: the source URL, the bytes received, the file's
     * last-modified time and the expected MD5. The MD5 is saved empty after a pause or error and
     * filled only after a finished download, so matches() can succeed only for a completed file.
     */
    private static class UpgradeCache {
        private String url;
        private long progress;
        private long last;
        private String md5;

        private UpgradeCache() {
        }

        private UpgradeCache(String url, long progress, long last, String md5) {
            this.url = url;
            this.progress = progress;
            this.last = last;
            this.md5 = md5;
        }

        /**
         * Missing keys fall back to empty strings and zero, so on first use matches() returns
         * false and the resume check compares against an empty URL.
         */
        private void load() {
            SharedPreferences sharedPreferences = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE);
            this.url = sharedPreferences.getString("url", "");
            this.progress = sharedPreferences.getLong("progress", 0L);
            this.last = sharedPreferences.getLong("last", 0L);
            this.md5 = sharedPreferences.getString("md5", "");
        }

        /**
         * A completed download is recorded with the file's length, and the caller passes the
         * declared size as downloaded. A 5,000,000-byte package therefore matches only if the
         * saved length is 5,000,000, the URL and MD5 are equal, and the modification time is
         * unchanged.
         */
        private boolean matches(String url, long downloaded, long last, String md5) {
            return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.md5) &&
                    this.url.equals(url) && this.md5.equals(md5) && this.progress == downloaded && this.last == last;
        }

        private void save() {
            SharedPreferences.Editor editor = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE).edit();
            editor.putString("url", url);
            editor.putLong("progress", progress);
            editor.putLong("last", last);
            editor.putString("md5", md5);
            editor.apply();
        }
    }

    private static class UpgradeControllerImpl implements UpgradeController, Downloader.DownloadListener {

        /**
         * Because this is a set, registering the same listener twice notifies it once. The
         * notification loops iterate the set directly, so listeners should not register or
         * unregister from inside a callback.
         */
        private HashSet<UpgradeListener> listeners = new HashSet<>(2);
        /**
         * Set by startDownload and read by verifyFile and the download callbacks. While it is
         * null, those callbacks skip saving the cache and verifyFile returns false.
         */
        private UpgradeInfo upgradeInfo;
        private UpgradeCache cache = new UpgradeCache();
        /**
         * Created on the first startDownload and reused for later downloads, pauses and cancels.
         */
        private Downloader.DownloadSession downloader;

        private String resolveString(int resId) {
            return MuMuApiImpl.getApplication().getString(resId);
        }

        @Override
        public void addListener(UpgradeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(UpgradeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void checkUpgrade(Activity activity, UpgradeInfoCallback callback) {
            // The device token must be ready before the update query. If fetching it fails, the
            // failure is only logged and the callback is never called.
            LoginFlow.fetchDeviceId(activity, new LoginFlow.TokenCallback() {
                @Override
                public void onError(int errCode, String msg) {
                    Logger.logError("upgrade check failed,skip:" + errCode + ":" + msg);
                }

                @Override
                public void onTokenReady(String token) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    SdkApiClient.getInstance().checkUpdate(DeviceInfo.getVersionCode(), activity.getPackageName(), SignUtils.getLocalSignMd5(), new ResponseCallback<UpgradeEnvelope>(activity) {
                        @Override
                        public void onData(UpgradeEnvelope o) {
                            Logger.logDebugObjects("UpgradeEnvelope onSuccess [envelope: " + o + "]");
                            if (activity.isFinishing()) {
                                return;
                            }
                            // When no update is needed, any package left from an earlier download
                            // is removed. The toast shows only when a file existed and was
                            // actually deleted.
                            if (o == null || !o.isNeedUpdate()) {
                                File file = getUpgradeFile();
                                if (file.exists() && file.delete()) {
                                    ToastUtils.showPlainRes(R.string.mumu_sdk_upgrade_clear_tips);
                                }
                            } else {
                                callback.onUpgradeInfo(o);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String message) {
                            Logger.logError("getUpgradeInfo onError [errCode: " + errCode + " msg: " + message + "]");
                        }
                    });
                }
            });

        }

        @Override
        public void startDownload(UpgradeInfo upgradeInfo, boolean resetDownload) {
            // Stored first because the download callbacks and verifyFile read it, and the cache is
            // reloaded below so that progress saved by earlier callbacks is seen.
            this.upgradeInfo = upgradeInfo;
            final File download = getUpgradeFile();
            cache.load();
            if (downloader == null) {
                downloader = Downloader.newSession();
            }
            // If the package is already downloaded and unchanged, listeners get onStart followed
            // at once by onDownloaded, and no request is made.
            if (!resetDownload && cache.matches(upgradeInfo.getUrl(), upgradeInfo.getSize(), download.lastModified(), upgradeInfo.getMd5())) {
                for (UpgradeListener l : listeners) {
                    l.onStart(upgradeInfo);
                }
                for (UpgradeListener l : listeners) {
                    l.onDownloaded();
                }
                return;
            }
            long startPosition = 0;
            // A download resumes only for the same URL with the file still present and untouched
            // since the last save; otherwise, or when resetDownload is true, it starts at zero.
            // For example, a pause saved at 4096 bytes leads to a request that begins at offset
            // 4096.
            if (!resetDownload && cache.url.equals(upgradeInfo.getUrl()) && download.exists() && download.isFile() && cache.last == download.lastModified()) {
                startPosition = cache.progress;
            }
            // The controller is registered as the session's listener after the request starts, and
            // the upgrade listeners hear onStart last.
            downloader.start(new Downloader.DownloadRequest(upgradeInfo.getUrl(), getUpgradeDir(), "mumu_sdk_upgrade.apk", upgradeInfo.getSize(), startPosition));
            downloader.setListener(this);
            for (UpgradeListener l : listeners) {
                l.onStart(upgradeInfo);
            }
        }

        /**
         * Fixed path <filesDir>/mumusdk_upgrade/mumu_sdk_upgrade.apk under the app's internal
         * storage, shared by startDownload, checkUpgrade and install.
         */
        private File getUpgradeFile() {
            return new File(getUpgradeDir(), "mumu_sdk_upgrade.apk");
        }

        private String getUpgradeDir() {
            return MuMuApiImpl.getApplication().getFilesDir().getPath() + File.separator + "mumusdk_upgrade";
        }

        /**
         * Listeners are told of the pause right away, even when no session exists. Progress is
         * saved only by the session's own onPaused callback.
         */
        @Override
        public void pauseDownload() {
            if (this.downloader != null) {
                this.downloader.pause();
            }
            for (UpgradeListener l : listeners) {
                l.onPaused();
            }
        }

        @Override
        public void cancelDownload() {
            if (this.downloader != null) {
                this.downloader.cancel();
            }
            for (UpgradeListener l : listeners) {
                l.onCancelled();
            }
        }

        /**
         * Called by the downloader to check the finished file against the current upgrade's
         * expected MD5.
         */
        @Override
        public boolean verifyFile(File file){
            return upgradeInfo!=null&&FileMd5Utils.verify(file,upgradeInfo.getMd5());
        }

        @Override
        public void install(Context context) {
            File file = getUpgradeFile();
            if (!file.exists()) {
                return;
            }
            Logger.logDebugObjects("current version : " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Uri contentUri;
                try {
                    String packageName = context.getPackageName();
                    Logger.logDebugObjects("current packageName : " + packageName);
                    contentUri = FileProvider.getUriForFile(context, packageName + ".mumusdk.upgrade.fileprovider", file);
                } catch (IllegalArgumentException e) {
                    // getUriForFile throws IllegalArgumentException when no configured provider
                    // covers the file. The VM policy is then replaced by an empty one so that the
                    // plain file URI can be passed to the installer.
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                    contentUri = Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }

        @Override
        public void onProgress(long received, long total) {
            for (UpgradeListener l : listeners) {
                l.onProgress(received, total);
            }
        }

        /**
         * Saves progress with an empty MD5, so a later start can resume but never treats the file
         * as complete. Codes 1 to 6 map to localized messages; for example, 3 gives the no-space
         * text. Any other code throws IllegalArgumentException before listeners are notified.
         */
        @Override
        public void onError(int error, long received) {
            if (upgradeInfo != null) {
                new UpgradeCache(upgradeInfo.getUrl(), received, getUpgradeFile().lastModified(), "").save();
            }
            final int stringId;
            switch (error) {
                case 2:
                    stringId = R.string.mumu_sdk_upgrade_err_net_error;
                    break;
                case 3:
                    stringId = R.string.mumu_sdk_upgrade_err_no_space;
                    break;
                case 4:
                    stringId = R.string.mumu_sdk_upgrade_err_check_error;
                    break;
                case 5:
                    stringId = R.string.mumu_sdk_upgrade_err_unknow_error;
                    break;
                case 1:
                    stringId = R.string.mumu_sdk_upgrade_err_user_cancel;
                    break;
                case 6:
                    stringId = R.string.mumu_sdk_upgrade_connection_timeout;
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }
            String msg = resolveString(stringId);
            for (UpgradeListener l : listeners) {
                l.onError(error, msg);
            }
        }

        /**
         * Records the bytes received and the file's current modification time so that
         * startDownload can resume from this point.
         */
        @Override
        public void onPaused(long received) {
            if (upgradeInfo != null) {
                new UpgradeCache(upgradeInfo.getUrl(), received, getUpgradeFile().lastModified(), "").save();
            }
            for (UpgradeListener l : listeners) {
                l.onPaused();
            }
        }

        /**
         * Saves the file's length and the expected MD5, which lets a later startDownload with the
         * same info skip straight to onDownloaded.
         */
        @Override
        public void onDownloaded(File file) {
            if (upgradeInfo != null) {
                new UpgradeCache(upgradeInfo.getUrl(), file.length(), file.lastModified(), upgradeInfo.getMd5()).save();
            }
            for (UpgradeListener l : listeners) {
                l.onDownloaded();
            }
        }
    }
}
