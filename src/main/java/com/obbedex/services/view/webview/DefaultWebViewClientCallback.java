/*
 * Gives a do-nothing implementation of every WebViewClientCallback and JsBridgeApi method, so a
 * listener passed to WebViewDelegate.setListener can extend it and override only the callbacks it
 * needs. Void methods ignore their arguments, and every boolean method returns false, which
 * WebViewDelegate reads as not handled and passes on as its own result.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.external.hex.H5PayRequest;

public class DefaultWebViewClientCallback implements WebViewClientCallback {
    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // Returning false here makes WebViewDelegate.onJsPrompt return false too, once JsBridge
        // has also declined, so the prompt stays unconsumed and jsPromptResult is left untouched.
        return false;
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        // With false, WebViewDelegate.shouldInterceptUrl reports that no URL is intercepted.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With false, WebViewDelegate.shouldOverrideUrlLoading reports the URL as not overridden.
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void alert(String... args) {

    }

    @Override
    public void changeNavigationTitle(String... args) {

    }

    @Override
    public void closeWindow(String... args) {

    }

    @Override
    public void goToFeedbackPage(String s) {

    }

    @Override
    public void goToMessagePage() {

    }

    @Override
    public void goToSettingPage() {

    }

    @Override
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult jsPromptResult) {
        // With false, WebViewDelegate.hostPay also returns false; the pay request is not acted on
        // and jsPromptResult is not answered.
        return false;
    }

    @Override
    public void jumpLink(String... args) {

    }

    @Override
    public void jumpToMobileChangePage(String... args) {

    }

    @Override
    public void noMoreDisplay(String... args) {

    }

    @Override
    public void onCopy(String... args) {

    }

    @Override
    public void onError(String... args) {

    }

    @Override
    public void onHandleUri(String... args) {

    }

    @Override
    public void onMobileBindRelatedAccount(String... args) {

    }

    @Override
    public void onMobileChanged(String... args) {

    }

    @Override
    public void onPayFinished(String... args) {

    }

    @Override
    public void onPayRedirect(String... args) {

    }

    @Override
    public void onQRCodeLogin(String... args) {

    }

    @Override
    public void onTokenRefresh(String... args) {

    }

    @Override
    public void onUrsMobileLogin(String... args) {

    }

    @Override
    public void onUserLogin(String... args) {

    }

    @Override
    public void onUserLogout(String... args) {

    }

    @Override
    public void onVerify(String... args) {

    }

    @Override
    public void onVerifyRelatedMobile(String... args) {

    }

    @Override
    public void openLinkInNativeBrowser(String... args) {

    }

    @Override
    public void setBackButton(String... args) {

    }

    @Override
    public void toast(String... args) {

    }

    @Override
    public void userCenter(String... args) {

    }
}
