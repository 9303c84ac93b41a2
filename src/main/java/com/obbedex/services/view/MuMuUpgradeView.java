/*
 * A RelativeLayout that inflates an upgrade-download layout and drives its tip text, loading
 * spinner, progress bar and progress text. setState switches these widgets for each download
 * state. Between state changes, updateProgress and setProgressText update the bar and the text.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UpgradeFragment;

public class MuMuUpgradeView extends RelativeLayout {
    private TextView tipsText;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private TextView progressTipsText;
    public MuMuUpgradeView(Context context) {
        // Chains to the three-argument constructor with null attributes and default style 0, so
        // every path runs initViews.
        this(context, null);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below find them; if an id is missing from the layout, later calls throw
        // NullPointerException.
        RelativeLayout.inflate(context, R.layout.mumu_sdk_upgrade_view, this);
        tipsText = this.findViewById(R.id.mumu_sdk_upgrade_tips);
        loadingBar = this.findViewById(R.id.mumu_sdk_upgrade_loading);
        progressBar = this.findViewById(R.id.mumu_sdk_upgrade_progress_bar);
        progressTipsText = this.findViewById(R.id.mumu_sdk_upgrade_progress_tips);
    }

    /**
     * ProgressBar clamps the value to its range, so out-of-range progress shows as empty or full.
     */
    public void updateProgress(int progress, String info){
        progressBar.setProgress(progress);
        progressTipsText.setText(info);
    }

    /**
     * Each case changes only some widgets: PAUSE keeps the tip and spinner visibility from before
     * and replaces the progress text, while DONE also forces the bar to 100. A state with no case
     * leaves the view unchanged, and a null state throws NullPointerException.
     */
    public void setState(UpgradeFragment.UpgradeState state){
        switch (state){
            case DOWNLOAD:
                tipsText.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
                progressTipsText.setTextColor(getResources().getColor(R.color.mumu_sdk_global_white_50));
                break;
            case PAUSE:
                progressTipsText.setTextColor(getResources().getColor(R.color.mumu_sdk_global_white_50));
                progressTipsText.setText(R.string.mumu_sdk_upgrade_err_user_pause);
                break;
            case ERROR:
                tipsText.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                tipsText.setText(R.string.mumu_sdk_upgrade_tips_download_err);
                progressTipsText.setTextColor(getResources().getColor(R.color.mumu_sdk_upgrade_text_color_red));
                break;
            case DONE:
                tipsText.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                tipsText.setText(R.string.mumu_sdk_upgrade_tips_download_success);
                progressTipsText.setTextColor(getResources().getColor(R.color.mumu_sdk_upgrade_text_color_blue));
                progressTipsText.setText(R.string.mumu_sdk_upgrade_download_success);
                progressBar.setProgress(100);
                break;
        }
    }

    /**
     * Replaces only the text; its color stays as the last setState call left it.
     */
    public void setProgressText(String text) {
        progressTipsText.setText(text);
    }


}
