/*
 * Hosts a web verification page in a WebViewEx and reports its outcome to the MuMuApiImpl handler.
 * newInstance stores the url and a cancelable flag, which onCreateView reads back. A verify call
 * from the page reports success with its first argument. Back past the web history, or the close
 * button, reports failure, and both paths then finish the activity. A rotating spinner shows while
 * the main URL loads, and a refresh panel replaces the page when that URL fails. When not
 * cancelable, the title bar is hidden and back presses are swallowed.
 */
package com.obbedex.services.login;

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
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.SoftInputAdjuster;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.WebViewEx;

public class WebVerifyFragment extends BaseFragment implements BackPressListener2 {
    private WebViewEx webView;
    private TextView titleView;
    private View refreshContainer;
    private ImageView loadingView;
    private View rootView;
    private String url;
    private boolean cancelable;

    /**
     * The only place in this code that sets the "url" and "cancelable" arguments that onCreateView
     * expects.
     */
    public static Fragment newInstance(String url, boolean cancelable) {
        Fragment fragment = new WebVerifyFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * History is cleared before loading so back cannot reach earlier pages; the refresh panel is
     * hidden and the web view shown again, which undoes the error state set in onPageError.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Success path: reports true with the page's data, then finishes the host.
     */
    private void finishWithResult(String data) {
        MuMuApiImpl.getInstance().getHandler().onVerifyResult(true, data);
        activity.finishSafely();
    }

    private void hideLoading() {
        // loadingView is assigned only in onCreateView, so calls before that do nothing.
        if (loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingView == null) {
            return;
        }
        // The animation is loaded again on every call; the linear interpolator keeps the rotation
        // speed steady.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(animation);
    }

    @Override
    public boolean onBackPressed() {
        // When not cancelable, every back press is consumed and nothing happens, so the user must
        // finish the verification.
        if (!cancelable) {
            return true;
        }
        // The web view goes back only while a page is showing rather than the refresh panel and it
        // has history; otherwise the whole verification is cancelled. Every path returns true.
        if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        finishHost();
        return true;
    }

    @Override
    public void finishHost() {
        // Cancel path: reports false with null data.
        MuMuApiImpl.getInstance().getHandler().onVerifyResult(false, null);
        activity.finishSafely();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity host = getActivity();
        if (host != null) {
            SoftInputAdjuster.attach(host);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_h5, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Read on every onCreateView, so the arguments must be set, as newInstance does; the
        // defaults are "" and true.
        Bundle args = getArguments();
        url = args.getString("url", "");
        cancelable = args.getBoolean("cancelable", true);
        Logger.log("WebView-VerifyUrl:" + url + cancelable);

        rootView.findViewById(R.id.mumu_sdk_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.mumu_sdk_h5_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishHost();
            }
        });
        rootView.findViewById(R.id.mumu_sdk_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl(url);
            }
        });
        // Hiding the title bar also removes the back and close buttons, leaving no way out while
        // not cancelable.
        rootView.findViewById(R.id.mumu_sdk_h5_title_bar).setVisibility(cancelable ? View.VISIBLE : View.GONE);
        loadingView = rootView.findViewById(R.id.mumu_sdk_h5_loading);
        titleView = rootView.findViewById(R.id.mumu_sdk_title);
        webView = rootView.findViewById(R.id.mumu_sdk_webverify_webview);
        refreshContainer = rootView.findViewById(R.id.mumu_sdk_refresh_container);
        // A colour of 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        webView.setDelegate(new DefaultWebViewClientCallback() {
            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                // Only http or https failures of the main URL switch to the refresh panel;
                // failures of other resources are ignored. INVISIBLE keeps the web view's layout
                // space.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    if (failingUrl.equals(url)) {
                        refreshContainer.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The parameter shadows the field, so the comparison uses
                // WebVerifyFragment.this.url; history is cleared once the main page finishes, so
                // back from there leaves the verification.
                if (!TextUtils.isEmpty(url) && url.equals(WebVerifyFragment.this.url)) {
                    webView.clearHistory();
                }
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every navigation itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onVerify(String... args) {
                // A verify call with no arguments is ignored and the page stays open.
                if (args.length > 0) {
                    finishWithResult(args[0]);
                }
            }
        });
        loadUrl(url);
        return rootView;
    }

    public interface VerifyListener {
        void onConfirm(String password);
        void onCancel();
    }

    public interface VerifyCallback {
        void onSuccess(String password);
        void onFailure(String message);
    }
}
