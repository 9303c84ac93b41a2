/*
 * Hosts a web page in a WebViewEx. The URL comes from the arguments set by newInstance. loadUrl
 * starts each load with cleared history and a spinning loading icon. The web delegate hides the
 * spinner, shows the refresh panel when the entrance URL fails and copies the page title into the
 * title view. Back moves through the page history and closes the host once there is nothing to go
 * back to or the page failed to load. The root view is kept across onCreateView calls and detached
 * from its previous parent before reuse.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * h5 webview
 */
public class H5Fragment extends BaseFragment implements BackPressListener2 {

    private WebViewEx webView;
    private TextView titleView;
    private ImageView loadingView;
    private View refreshView;
    private String url;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in rootView. On a later call the cached view still belongs
        // to the old container, so it is removed first, and endViewTransition ends any pending
        // removal animation that would keep it attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_h5, container, false);
        } else {
            // detach the reused view from its old parent
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }
        }

        // Listeners, the delegate and the page load are set up again on every onCreateView,
        // including when the cached view is reused.
        url = getArguments().getString("url", "");
        Logger.log("WebView-h5:" + url);

        rootView.findViewById(R.id.mumu_sdk_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.mumu_sdk_h5_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishHost();
            }
        });
        rootView.findViewById(R.id.mumu_sdk_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
        loadingView = (ImageView) rootView.findViewById(R.id.mumu_sdk_h5_loading);
        titleView = (TextView) rootView.findViewById(R.id.mumu_sdk_title);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_webverify_webview);
        refreshView = rootView.findViewById(R.id.mumu_sdk_refresh_container);

        webView.setBackgroundColor(0); // 设置背景色
        webView.setDelegate(new DefaultWebViewClientCallback() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing history once the entrance URL finishes makes it the bottom of the back
                // stack, so back from it closes the host instead of returning to an earlier page.
                if (!TextUtils.isEmpty(url) && url.equals(H5Fragment.this.url)) {
                    webView.clearHistory();
                }
                hideLoading();
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description,
                                    String failingUrl) {
                // Here url is the fragment field, so only a failure of the entrance URL with an
                // http or https scheme shows the refresh panel; errors from other URLs leave the
                // web view as it is.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")
                        // 确保该error消息由当前加载的url引起。
                        && failingUrl.equals(url)) {
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleView.setText(title);
            }
        });

        loadUrl(url);

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // The press is always reported as handled, whether the page goes back or the host closes.
        if (refreshView.getVisibility() == View.VISIBLE || // 无法加载的时候直接关闭
                !webView.canGoBack()) { // 浏览器无法后退的时候直接关闭
            finishHost();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Override
    public void finishHost() {
        activity.finishSafely();
    }

    /**
     * Clearing history before loading keeps pages from an earlier load out of the back stack; the
     * refresh panel is hidden so that a retry shows the web view again.
     */
    private void loadUrl(String entranceUrl) {
        webView.clearHistory();
        webView.loadUrl(entranceUrl);
        showLoading();
        refreshView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public static Fragment newInstance(String url) {
        Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private void showLoading() {
        if (loadingView == null) {
            return;
        }
        // The rotate animation is reloaded on each call with a linear interpolator so the spinner
        // turns at a constant speed.
        Animation operatingAnim =
                AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(operatingAnim);
    }

    private void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

}
