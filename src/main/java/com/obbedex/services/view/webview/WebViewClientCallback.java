/*
 * Adds page lifecycle, prompt and URL-loading hooks to the JsBridgeApi command methods;
 * WebViewDelegate implements it and forwards each call to an optional listener of the same type,
 * and DefaultWebViewClientCallback gives empty defaults.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public interface WebViewClientCallback extends JsBridgeApi {
    void onPageError(WebView view, int errorCode, String description, String failingUrl);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsPromptResult);

    boolean shouldInterceptUrl(String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedTitle(WebView view, String title);
}
