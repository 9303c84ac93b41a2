/*
 * Shows one page, given by the url argument, in a WebViewEx, with a spinner while it loads and a
 * refresh panel if the start page fails. The inflated root view is cached in the fragment and
 * reused when the view is created again. While the page is shown, back presses walk the web
 * history; otherwise they finish the host, as does the page's closeWindow request.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.WebViewEx;

// 应用内用 WebViewEx 展示网页的页面
public class WebFragment extends BaseFragment implements BackPressListener2 {

    private LoadingView loadingView;
    private WebViewEx webView;
    private String url;
    private View refreshContainer;

    private View rootView;

    /**
     * Clearing history before loading keeps back presses from leaving a reloaded page for older
     * entries; each attempt also hides the refresh panel and shows the web view.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startRotation();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public static Fragment newInstance(String url) {
        Fragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Web history is used only while the error panel is hidden, and the press is consumed in
        // every case by returning true.
        if (refreshContainer.getVisibility() != View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        finishHost();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused root still has its old parent, and adding a view that already has a parent
        // throws, so it is detached first. endViewTransition ends any pending removal transition
        // so that removeView takes effect.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_activity_full_web, container, false);
        } else {
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.endViewTransition(rootView);
                vp.removeView(rootView);
            }
        }

        // A missing argument gives an empty URL.
        url = getArguments().getString("url", "");
        Logger.log("WebView-h5:" + url);

        rootView.findViewById(R.id.mumu_sdk_full_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_activity_full_web_loading);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_activity_full_web);
        refreshContainer = rootView.findViewById(R.id.mumu_sdk_full_refresh_container);

        webView.setBackgroundColor(0);

        DefaultWebViewClientCallback delegate = new DefaultWebViewClientCallback() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load every link itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Clearing history when the start URL finishes makes it the first history entry,
                // so a back press from it finishes the host.
                if (!TextUtils.isEmpty(url) && url.equals(WebFragment.this.url)) {
                    webView.clearHistory();
                }

                loadingView.hide();
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description,
                                    String failingUrl) {
                // Here url is the fragment's field, so only a failure of the start page over http
                // or https shows the refresh panel; failures for other URLs leave the view as it
                // is.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    refreshContainer.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeWindow(String... args) {
                Logger.log("close windows");
                finishHost();
            }
        };

        webView.setDelegate(delegate);

        loadUrl(url);


        return rootView;
    }

}
