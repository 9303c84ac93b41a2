/*
 * A full-screen forced-update page that drives the update download and then its install. The
 * UpgradeInfo travels in the fragment arguments, and initViews binds buttons that call the shared
 * AppUpgrader.controller. The controller reports back through the UpgradeListener callbacks, which
 * are registered in onCreateView and removed in onDestroy. Each callback funnels into setState,
 * which switches panels and buttons for the PREPARE, DOWNLOAD, PAUSE, DONE and ERROR stages.
 * Button taps also report analytics events.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.WorkService;
import com.obbedex.services.view.MuMuUpgradeView;

import java.io.Serializable;
import java.util.List;

/**
 * NOTE : 游戏外更新界面(强制更新)
 */
public class UpgradeFragment extends BaseFragment implements BackPressListener2, AppUpgrader.UpgradeListener {

    private View rootView;
    private View displayLayout;
    private View operateLayout;
    private View operateBoard;
    private View doneBoard;
    private MuMuUpgradeView upgradeView;
    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;
    private UpgradeInfo upgradeInfo;

    /**
     * Stores only the envelope's UpgradeInfo under "upgrade_data", which initViews reads back from
     * the arguments.
     */
    public static Fragment newInstance(UpgradeEnvelope envelope) {
        Fragment fg = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putSerializable("upgrade_data", envelope.getUpgradeInfo());
        fg.setArguments(args);
        return fg;
    }

    private void setState(UpgradeState state) {
        setState(state, "");
    }

    /**
     * Derives all visibility from the one state. PREPARE shows only the display layout, and every
     * other state shows the operate layout, with the done board for DONE and the operate board
     * otherwise. The pause, resume and retry buttons each belong to exactly one state; for
     * example, ERROR hides the display layout and done board, shows only retry, and fills the
     * progress text with the error.
     */
    private void setState(UpgradeState state, String error) {
        displayLayout.setVisibility(UpgradeState.PREPARE.equals(state) ? View.VISIBLE : View.GONE);
        operateLayout.setVisibility(UpgradeState.PREPARE.equals(state) ? View.GONE : View.VISIBLE);
        operateBoard.setVisibility(UpgradeState.DONE.equals(state) ? View.GONE : View.VISIBLE);
        doneBoard.setVisibility(UpgradeState.DONE.equals(state) ? View.VISIBLE : View.GONE);
        resumeButton.setVisibility(UpgradeState.PAUSE.equals(state) ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(UpgradeState.DOWNLOAD.equals(state) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(UpgradeState.ERROR.equals(state) ? View.VISIBLE : View.GONE);
        // PREPARE has no case, so the upgrade view keeps whatever state and text it last had.
        switch (state) {
            case DOWNLOAD:
                upgradeView.setState(UpgradeState.DOWNLOAD);
                upgradeView.setProgressText(getString(R.string.mumu_sdk_upgrade_progress_default));
                break;
            case PAUSE:
                upgradeView.setState(UpgradeState.PAUSE);
                break;
            case DONE:
                upgradeView.setState(UpgradeState.DONE);
                break;
            case ERROR:
                upgradeView.setState(UpgradeState.ERROR);
                upgradeView.setProgressText(String.format(getString(R.string.mumu_sdk_upgrade_download_error), error));
                break;
        }
    }

    /**
     * Sends the event with version, URL, md5 and size. Nothing is sent while upgradeInfo is unset.
     */
    private void reportEvent(String event) {
        if (upgradeInfo != null) {
            AnalyticsEvents.reportUpgrade(event,
                    upgradeInfo.getVersion(),
                    upgradeInfo.getUrl(),
                    upgradeInfo.getMd5(),
                    upgradeInfo.getSize());
        }
    }

    private void initViews() {
        // A missing argument, or one that is not an UpgradeInfo, leaves upgradeInfo null, so the
        // screen navigates back and skips view binding.
        Serializable data = getArguments().getSerializable("upgrade_data");
        if (data instanceof UpgradeInfo) {
            upgradeInfo = (UpgradeInfo) data;
        }
        if (upgradeInfo == null) {
            activity.navigateBack();
            return;
        }
        displayLayout = rootView.findViewById(R.id.mumu_sdk_upgrade_layout_display);
        operateLayout = rootView.findViewById(R.id.mumu_sdk_upgrade_layout_operate);
        upgradeView = rootView.findViewById(R.id.mumu_sdk_upgrade_view);
        operateBoard = rootView.findViewById(R.id.mumu_sdk_upgrade_board_operate);
        doneBoard = rootView.findViewById(R.id.mumu_sdk_upgrade_board_done);
        TextView upgradeTitleView = rootView.findViewById(R.id.mumu_sdk_upgrade_title);
        TextView upgradeTipsView = rootView.findViewById(R.id.mumu_sdk_upgrade_description);
        Button startButton = rootView.findViewById(R.id.mumu_sdk_upgrade_start);
        Button quitButton = rootView.findViewById(R.id.mumu_sdk_upgrade_quit);
        pauseButton = rootView.findViewById(R.id.mumu_sdk_upgrade_operate_pause);
        resumeButton = rootView.findViewById(R.id.mumu_sdk_upgrade_operate_resume);
        retryButton = rootView.findViewById(R.id.mumu_sdk_upgrade_operate_retry);
        Button doneRetryButton = rootView.findViewById(R.id.mumu_sdk_upgrade_done_retry);
        Button doneInstallButton = rootView.findViewById(R.id.mumu_sdk_upgrade_done_install);
        upgradeTitleView.setText(upgradeInfo.getTips());
        // Converts bytes to mebibytes for the size tip; for example, 52428800 / 1048576 = 50.0.
        double size = ((double) upgradeInfo.getSize()) / (1024 * 1024.0d);
        upgradeTipsView.setText(String.format(getString(R.string.mumu_sdk_upgrade_tips_size), size));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent("upgrade_download");
                AppUpgrader.controller.startDownload(upgradeInfo, false);
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the X86DeviceChecker.isSpecialBuild() path the process is ended: on API 21 or
                // higher every app task is first finished and removed, then System.exit(0) runs.
                // Otherwise the home screen is launched without ending the process.
                if (X86DeviceChecker.isSpecialBuild()) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            List<ActivityManager.AppTask> tasks = am.getAppTasks();
                            for (ActivityManager.AppTask task : tasks) {
                                task.finishAndRemoveTask();
                            }
                        }
                    }
                    System.exit(0);
                } else {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(home);
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUpgrader.controller.pauseDownload();
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume goes through startDownload with false, the same call as the first start,
                // rather than through a separate resume method.
                AppUpgrader.controller.startDownload(upgradeInfo, false);
                reportEvent("upgrade_download");
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUpgrader.controller.startDownload(upgradeInfo, false);
                reportEvent("upgrade_install");
            }
        });
        doneInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpgrader.controller.install(getActivity());
                reportEvent("upgrade_install");
            }
        });
        doneRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true flag restarts the download from the first byte.
                AppUpgrader.controller.startDownload(upgradeInfo, true);
            }
        });
        // Every freshly bound screen starts at PREPARE, and the display is recorded.
        setState(UpgradeState.PREPARE);
        reportEvent("upgrade_display");
    }

    @Override
    public void onError(int code, String error) {
        setState(UpgradeState.ERROR, error);
    }

    @Override
    public void onProgress(long num, long total) {
        // Each progress tick also reasserts the DOWNLOAD layout, so progress that arrives after a
        // pause or error switches the screen back.
        setState(UpgradeState.DOWNLOAD);
        // Computes the percentage from bytes in long arithmetic and clamps it to 0..100; for
        // example, num 5242880 of total 20971520 gives 524288000 / 20971520 = 25.
        int progress = (int) Math.max(0, Math.min(100, num * 100 / total));
        double numInMb = ((double) num) / (1024 * 1024.0d);
        double totalInMb = ((double) total) / (1024 * 1024.0d);
        String progressText = String.format(getString(R.string.mumu_sdk_upgrade_progress), numInMb, totalInMb);
        upgradeView.updateProgress(progress, progressText);
    }

    @Override
    public void onStart(UpgradeInfo info) {
        setState(UpgradeState.DOWNLOAD);
    }

    /**
     * Returns true for every back press and takes no other action.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDownloaded() {
        setState(UpgradeState.DONE);
    }

    /**
     * Not marked as an override. Applies the same DOWNLOAD layout as onStart.
     */
    public void onDownloadResumed() {
        setState(UpgradeState.DOWNLOAD);
    }

    @Override
    public void onPaused() {
        setState(UpgradeState.PAUSE);
    }

    /**
     * A cancellation returns the screen to the PREPARE layout.
     */
    @Override
    public void onCancelled() {
        setState(UpgradeState.PREPARE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. A reused root is first detached from its
        // old parent, because a view that has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_upgrade_layout, container, false);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (null != p) {
                p.endViewTransition(rootView);
                p.removeView(rootView);
            }
        }
        // initViews runs on every creation, rebinding listeners to the current view references.
        initViews();
        WorkService.startUpgrade(getActivity());
        // Registered after the views are bound, so callbacks find non-null widgets. onDestroy
        // removes the listener.
        AppUpgrader.controller.addListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        AppUpgrader.controller.removeListener(this);
        super.onDestroy();
    }

    /**
     * setState maps each constant to a fixed set of visible panels and buttons.
     */
    public enum UpgradeState {
        /**
         * 用户更新准备界面
         */
        PREPARE,
        /**
         * 下载中(显示进度)
         */
        DOWNLOAD,
        /**
         * 下载暂停(显示重新开始)
         */
        PAUSE,
        /**
         * 下载结束(显示安装)
         */
        DONE,
        /**
         * 下载出错(显示重新下载)
         */
        ERROR,
    }
}
