/*
 * WebView that hosts the game page for a GameActivity. The activity constructor configures the
 * settings and both clients, and it exposes an SDKFunction bridge to page scripts as gowanWebview.
 * loadGameUrl then polls WebGameReceive for a URL once per second until one is present. While the
 * page loads, the chrome client reveals the view once progress passes 10 and dismisses the
 * activity's progressDialog, so that dialog must already exist.
 */
package com.ixvotec.connector.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvotec.connector.GameActivity;
import com.evvanor.utils.futils.LoggerUtil;

public class GameWebView extends WebView {

    public GameActivity mActivity;

    public SDKFunction jsBridge;

    public GameWebView(GameActivity activity) {
        super(activity);
        mActivity = activity;
        initWebViewSettings();
        initWebViewClient();
        initWebChromeClient();
        jsBridge = new SDKFunction(mActivity, this);
        // Page scripts reach jsBridge under the name gowanWebview.
        addJavascriptInterface(jsBridge, "gowanWebview");

        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // A fully transparent background, argb(0,0,0,0), lets whatever is behind the view show
        // through until the page draws.
        setBackgroundColor(Color.argb(0,0,0,0));
    }

    /**
     * Used for inflation; it skips all setup, so mActivity and jsBridge stay null and no bridge or
     * clients are installed.
     */
    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadGameUrl() {

        // An empty or null URL counts as not ready.
        if(!TextUtils.isEmpty(WebGameReceive.getInstance().getGameUrl())){
            loadUrl(WebGameReceive.getInstance().getGameUrl());
        }else{
            // retry until the game URL is available
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGameUrl();
                }
            }, 1000);
        }

    }

    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setGeolocationEnabled(true);
        // The app cache size is left unbounded.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // LOAD_DEFAULT uses cached resources under normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }


    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoggerUtil.d("开始加载" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("结束加载:"+url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets this WebView load every navigated link itself instead of
                // handing it to another app.
                return false;
            }

        });
    }

    private void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoggerUtil.d("进度.." + newProgress);
                // Example: progress 5 leaves the view hidden; progress 15 shows it and dismisses
                // the dialog once; later updates skip this because the view is already visible.
                if (GameWebView.this.getVisibility() != View.VISIBLE && newProgress > 10) {

                    GameWebView.this.setVisibility(View.VISIBLE);
                    mActivity.progressDialog.dismiss();

                }
            }

            // Alerts and confirms use the default WebChromeClient handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }


}
