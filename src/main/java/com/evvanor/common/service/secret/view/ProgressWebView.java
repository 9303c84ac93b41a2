package com.evvanor.common.service.secret.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView（自行设置 WebChromeClient 后进度条不再更新）
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private boolean progressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(progressBarVisible && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
