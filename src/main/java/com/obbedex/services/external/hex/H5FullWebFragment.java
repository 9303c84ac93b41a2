/*
 * Full-screen fragment that shows a URL in a WebView and answers the page's bridge calls: toast,
 * close, URI handling, the message and settings pages, and native payment. createView reads url
 * and cancelable from the arguments. It takes a WebView from the account manager's pool when
 * attached, or a new one otherwise, installs the delegate and loads the page. A load error on the
 * entry URL swaps the WebView for a refresh screen. A host pay request hides the view and starts
 * the payment screen; onActivityResult sends the outcome to the page through onPayResult and shows
 * the view again. onDestroyView destroys or detaches the WebView, and an account change releases
 * the page.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.login.LoginFlow.ResultCode;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.JsBridge;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewRecycler;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class H5FullWebFragment extends DelegateFragment {
    private String url;
    private View rootView;
    private WebViewEx webView;
    private View refreshContainer;
    private LoadingView loadingView;
    private boolean cancelable;

    /**
     * The stopwatch started here is the one createView and loadUrl record splits against.
     */
    public static Fragment newInstance(String url, boolean cancelable) {
        Stopwatch.getInstance().start();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("cancelable", cancelable);
        return DelegateHostFragment.newInstance2(H5FullWebFragment.class, args);
    }

    /**
     * Passes no cancelable flag, so createView falls back to true and back presses are honoured.
     */
    public static Fragment newInstanceWithUrl(String url) {
        Stopwatch.getInstance().start();
        Bundle args = new Bundle();
        args.putString("url", url);
        return DelegateHostFragment.newInstance2(H5FullWebFragment.class, args);
    }

    /**
     * Set once a pay request is accepted; onActivityResult reports a result to the page only while
     * it is set and clears it after any result.
     */
    private boolean payPending = false;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Stopwatch.getInstance().recordSplit("onCreateView", "");
        // rootView survives view recreation; a reused one is first taken out of its old parent,
        // because addView of a view that still has a parent throws IllegalStateException, and
        // endViewTransition drops a pending removal animation that would keep it held.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_full_web, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Read on every view creation; a missing url gives "" and a missing cancelable gives true.
        url = getArguments().getString("url", "");
        cancelable = getArguments().getBoolean("cancelable", true);
        Stopwatch.getInstance().recordSplit("onCreateView", url);
        Logger.logDebug("WebView-h5:" + url);
        // The button always reloads the entry url field, not whichever page last failed.
        rootView.findViewById(R.id.mumu_sdk_full_refresh_btn).setOnClickListener(v -> {
            loadUrl(url);
            // Hides the refresh screen while the entry page reloads.
            refreshContainer.setVisibility(View.GONE);
        });
        loadingView = rootView.findViewById(R.id.mumu_sdk_activity_full_web_loading);
        WebViewEx webViewEx;
        // When attached, the WebView comes from the account manager's pool. Otherwise a fresh one
        // is created. onDestroyView decides whether it is destroyed or detached on the same
        // condition.
        if (isAttached()) {
            webViewEx = MuMuApiImpl.getAccountManager().acquire(rootView.getContext());
        } else {
            webViewEx = WebViewManager.getInstance().createWebView(rootView.getContext());
        }
        webView = webViewEx;
        // Index 0 puts the WebView first among the children, so it draws beneath the layout's
        // loading and refresh views.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(webViewEx, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (getActivity() != null) {
            UniversalSensorsDataAPI.sharedInstance(getActivity()).showUpWebView(webView, true);
        }

        refreshContainer = rootView.findViewById(R.id.mumu_sdk_full_refresh_container);
        // Colour 0 is fully transparent.
        webView.setBackgroundColor(0);
        webView.setDelegate(new DefaultWebViewClientCallback() {
            @Override
            public void toast(String... args) {
                if (args == null || args.length == 0) {
                    return;
                }
                ToastUtils.showPlainWithDuration(getActivity(),args[0], Toast.LENGTH_SHORT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing history when the entry page finishes makes canGoBack false there, so a
                // back press on it releases the fragment.
                if (!TextUtils.isEmpty(url) && url.equals(H5FullWebFragment.this.url)) {
                    webView.clearHistory();
                }
                setWebViewVisible(true);
                loadingView.hide();
                // Moves focus into the WebView on the password reset page.
                if (SdkApiClient.getInstance().isPasswordResetUrl(url)) {
                    webView.requestFocus();
                }
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                // Only errors for the entry url with an http or https scheme show the refresh
                // screen; failures of other pages or resources are left to the page.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    // bringToFront lifts the refresh screen above the WebView, which sits at index
                    // 0.
                    refreshContainer.bringToFront();
                    setWebViewVisible(false);
                }
            }

            @Override
            public void closeWindow(String... args) {
                Logger.logInfo("close windows");
                H5FullWebFragment.this.finish();
            }

            @Override
            public void onHandleUri(String... uri) {
                MumuUtils.handleUrl(getActivity(), uri);
            }

            @Override
            public void goToMessagePage() {
                // The view stays hidden while the launched page is open; onActivityResult makes it
                // visible again.
                getView().setVisibility(View.GONE);
                LaunchActivity.startMessage(H5FullWebFragment.this, getActivity());
            }

            @Override
            public void goToSettingPage() {
                getView().setVisibility(View.GONE);
                LaunchActivity.startSetting(H5FullWebFragment.this, getActivity());
            }

            @Override
            public void goToFeedbackPage(String url) {
                MumuUtils.openUrl(getActivity(), url);
            }

            @Override
            public boolean hostPay(H5PayRequest params, JsPromptResult result) {
                handleHostPay(params, result);
                // true tells the bridge the prompt is handled; the page's answer is set inside
                // handleHostPay.
                return true;
            }
        });
        loadUrl(url);
        GlobalLogs.global.unregister(H5FullWebFragment.this);
        // Unregistering first keeps one registration when createView runs again for the same
        // fragment; onDestroyView removes it.
        GlobalLogs.global.register(H5FullWebFragment.this);
        return rootView;
    }

    // Starts the native payment only when all required order fields are present
    private void handleHostPay(H5PayRequest params, JsPromptResult result) {
        if (!(TextUtils.isEmpty(params.appOrderId) || TextUtils.isEmpty(params.productId) || TextUtils.isEmpty(params.productName)
                || TextUtils.isEmpty(params.price) || TextUtils.isEmpty(params.callbackUrl) || TextUtils.isEmpty(params.payType))) {
            // The page gets code 0 before the payment screen starts, and -1 when any field is
            // empty.
            payPending = true;
            getView().setVisibility(View.GONE);
            JsBridge.confirmCode(result, 0);
            // Both default to 0 when parsing fails; if payCoin parses and freeCoin does not,
            // payCoin keeps its parsed value.
            int payCoin = 0;
            int freeCoin = 0;
            try {
                payCoin = Integer.parseInt(params.payCoin);
                freeCoin = Integer.parseInt(params.freeCoin);
            }catch (Exception e) {
                Logger.logError(e);
            }
            LaunchActivity.startPaymentWithLauncher(this, getActivity(), params.appOrderId, params.productId, params.productName, params.price, params.callbackUrl, "from_web", "", "", Integer.parseInt(params.payType), payCoin, freeCoin, params.coinBalance, params.customRechargeAmount, params.resultBundle);
        }else {
            JsBridge.confirmCode(result, -1);
        }
    }

    private void setWebViewVisible(boolean visible) {
        if (webView == null) {
            return;
        }
        // Compares with the current visibility so setVisibility is called only on a real change.
        if (visible && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        } else if (!visible && webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }
    }

    private void loadUrl(String url) {
        // The WebView stays hidden and the spinner turns until onPageFinished shows the page.
        setWebViewVisible(false);
        Stopwatch.getInstance().recordSplit("load", url);
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startRotation();
        refreshContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        // A non-cancelable page swallows back presses and stays open.
        if (!cancelable) {
            return true;
        }
        try {
            // Releases when the refresh screen is up, when there is no history, or when
            // goBackSkippingBlank reports no step back; otherwise the WebView goes back one page.
            if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack() || !webView.goBackSkippingBlank()) {
                release();
            }
        } catch (Exception e) {
            Logger.logError("H5FullWebFragment", e);
            // false lets the host handle the back press itself.
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalLogs.global.unregister(this);
        // Same attached test as in createView, so pooled WebViews are detached; the feature flag
        // forces destruction even then.
        if (!isAttached() || ClientFeatureFlags.isGameWebviewReuseDisabled()) {
            WebViewRecycler.destroyWebView(webView);
        } else {
            WebViewRecycler.detachWebView(webView);
        }
    }

    @MethodTag("account change")
    public void on(ResultCode resultCode) {
        // On an account change the page is released and, when attached, the pooled WebViews are
        // cleared too.
        release();
        if (isAttached()) {
            MuMuApiImpl.getAccountManager().clear();
        }
        Logger.logDebug("H5FullWebFragment", "logout called,dismiss this page," + resultCode.code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("H5FullWebFragment", "onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (payPending && resultCode == BaseActivity.TYPE_NORMAL) {
            String appOrderId = data.getStringExtra("app_order_id");
            // With no PayResult extra the outcome counts as FAILED.
            int result = data.getIntExtra("PayResult", PayChannelUtil.PayResult.FAILED.getCode());
            OrderPayResult orderPayResult = new OrderPayResult();
            orderPayResult.orderId = appOrderId;
            orderPayResult.payResult = result;
            webView.callFunction("onPayResult", null, JsonUtils.toJson(orderPayResult));
            // After a coin top-up the wallet page is shown again
            if (result == PayChannelUtil.PayResult.CHARGE_SDK_COIN.getCode()) {
                loadUrl(LoginCache.getWalletUrl());
            }
        }
        // Cleared for every request and result code, so a later result is not reported unless a
        // new pay request starts.
        payPending = false;
        View rootView = getView();
        // Shows the view again after the pay, message or settings screens hid it.
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }
}
