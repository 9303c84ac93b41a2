package com.evvanor.common.service.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.evvanor.common.service.update.view.DownloadProgressDialog;
import com.evvanor.common.service.update.view.UpdateDialog;
import com.evvanor.utils.ApkUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.threadpool.ThreadManager;
import com.evvanor.utils.ui.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：弹出更新提示（update_level 为 2 时强制更新），下载安装包后安装
 */
public class UpdaterManager {
    public static final int UPDATE_FORCE = 2;

    private static UpdaterManager instance;
    private Context mContext;
    private UpdateDialog updateDialog;
    private DownloadProgressDialog progressDialog;
    private volatile boolean cancelled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UpdaterManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdaterManager();
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * @param updateLevel 0 不更新，1 可选更新，2 强制更新
     */
    public void update(int updateLevel, String appVersion, final String appUpdateUrl, String updateMsg) {
        if (updateLevel <= 0 || TextUtils.isEmpty(appUpdateUrl) || !(mContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mContext;
        final boolean force = updateLevel >= UPDATE_FORCE;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                updateDialog = new UpdateDialog(activity, force);
                updateDialog.setCancelable(!force);
                updateDialog.setUpdateInfo(updateMsg);
                updateDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        if (Integer.valueOf(1).equals(v.getTag())) {
                            download(activity, appUpdateUrl);
                        }
                    }
                });
                updateDialog.show();
            }
        });
        FLoggerUtil.d("发现新版本:" + appVersion);
    }

    private void download(final Activity activity, final String url) {
        cancelled = false;
        progressDialog = new DownloadProgressDialog(activity);
        progressDialog.show();
        final File apk = new File(activity.getCacheDir(), ApkUtil.getFileNameForUrl(url));
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    final int total = Math.max(conn.getContentLength() / (1024 * 1024), 1);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    long read = 0;
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        read += n;
                        final int mb = (int) (read / (1024 * 1024));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.setMax(total);
                                    progressDialog.setProgress(Math.min(mb, total));
                                }
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    done = !cancelled;
                } catch (Exception e) {
                    FLoggerUtil.Ex(e);
                }
                final boolean ok = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (ok && ApkUtil.getInstance(activity.getApplicationContext()).getApkInfo(apk.getAbsolutePath()) != null) {
                            ApkUtil.getInstance(activity.getApplicationContext()).installApk(apk.getAbsolutePath());
                        } else if (!cancelled) {
                            ToastUtil.getToastUtil().showToast("下载更新失败，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    public void onDestory() {
        cancelled = true;
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        updateDialog = null;
        progressDialog = null;
    }
}
