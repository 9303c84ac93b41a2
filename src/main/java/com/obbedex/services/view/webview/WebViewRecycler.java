/*
 * Tears down WebViewEx instances. Detaching always removes the view from its parent. It destroys
 * the view only when preload V2 is disabled, and leaves it alive otherwise.
 */
package com.obbedex.services.view.webview;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.SdkApiClient;

public class WebViewRecycler {

    /**
     * Each step is guarded, so one that throws still lets the view be posted for destruction;
     * destroy runs in a later main-handler message, after the view has left its parent.
     */
    public static void destroyWebView(final WebViewEx webView) {
        if (null == webView) {
            return;
        }

        try {
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setDelegate(null);
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }

        SdkApiClient.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.destroy();
                } catch (Throwable throwable) {
                    Logger.error(throwable);
                }
            }
        });
    }

    public static void detachWebView(WebViewEx webView) {
        if (null == webView) {
            return;
        }

        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }

        // With preload V2 enabled, the detached WebView is left undestroyed for the caller.
        if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            return;
        }

        destroyWebView(webView);
    }
}
