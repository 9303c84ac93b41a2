/*
 * A lazily created singleton that hands out WebViewEx instances and serves intercepted resources,
 * switched by one feature flag. With the preload flag disabled, interception returns null, views
 * come from plain creation and warm-up does nothing. With it enabled, views come from the pool,
 * and warm-up fills the pool and preloads a URL through the interceptor.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.obbedex.services.view.webview.WebViewEx;

public class WebViewManager {

    private static WebViewManager instance;

    private final WebViewPool webViewFactory;

    private final ResourceInterceptor resourceInterceptor;

    public WebViewManager() {
        webViewFactory = new WebViewPool();
        resourceInterceptor = new ResourceInterceptor();
    }

    /**
     * Double-checked lazy creation: the unsynchronized read avoids locking once the instance
     * exists, and the locked re-read keeps two threads from each creating one.
     */
    public static WebViewManager getInstance() {
        WebViewManager local = instance;
        if (local != null) {
            return local;
        }
        synchronized (WebViewManager.class) {
            local = instance;
            if (local != null) {
                return local;
            }
            instance = local = new WebViewManager();
        }
        return local;
    }

    public WebResourceResponse interceptRequest(String url) {
        if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            // A null response lets the WebView load the request normally.
            return null;
        }
        return resourceInterceptor.intercept(url);
    }

    public WebViewEx createWebView(Context context) {
        // Flag disabled picks the plain path; enabled picks the preloaded factory path.
        return ClientFeatureFlags.isWebviewPreloadV2Disabled() ? webViewFactory.createWebView(context) : webViewFactory.obtain(context);
    }

    public void warmUp(Context context, String url) {
        if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            // The application context is passed, so this call gives the pool no reference to the
            // calling activity.
            webViewFactory.preload(context.getApplicationContext());
            resourceInterceptor.preload(url);
        }
    }
}
