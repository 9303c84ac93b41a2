/*
 * A WebView that sets its own settings and sends page events to a WebViewDelegate. It injects the
 * delegate's bridge script once per page load and offers helpers to call page functions and to
 * step back in history. The only state its clients share is the InjectOnce flag: onPageStarted
 * resets it, and the first later onProgressChanged above 25 or onPageFinished consumes it.
 * Intercepted URLs open outside the view. When preload is enabled, matching requests are answered
 * by WebViewManager. Resource errors go to the delegate and can prompt for a WebView upgrade.
 */
package com.obbedex.services.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ActivityUtils;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.Stopwatch;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.WebViewManager;
import com.obbedex.services.external.hex.WebViewVersionChecker;
import com.obbedex.services.view.AlertDialog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEx extends WebView {
    /**
     * Created in init by every constructor; setDelegate only attaches a listener to it.
     */
    private WebViewDelegate delegate;
    private final InjectOnce injector = new InjectOnce();

    /**
     * injected == true means the injection is still pending for the current page. For example, a
     * reset makes it true, progress 10 gives false, progress 30 gives true and clears the flag,
     * and progress 80 or the finish call gives false.
     */
    private class InjectOnce{
        boolean injected = true;

        void reset(){
            injected = true;
        }

        boolean shouldInject(WebView view, int progress){
            if(progress <= 25){
                return false;
            }

            if(injected){
                Logger.log("inject " + view.getUrl());
                injected = false;
                return true;
            }

            return false;
        }
    }

    public WebViewEx(Context context) {
        super(context);
        init(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * An argument that parses as a JSON object or array is inserted raw, and any other argument is
     * quoted as a string, with " , " between arguments. For example, ("{\"a\":1}", "hi") becomes
     * {"a":1} , "hi".
     */
    private String toJsArgs(String... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            String value = args[i];
            if (isJsonLiteral(value)) {
                sb.append(value);
            } else {
                sb.append(JSONObject.quote(value));
            }

            if (i != args.length - 1) {
                sb.append(" , ");
            }
        }

        return sb.toString();
    }


    /**
     * Every constructor runs this, so all instances get the same settings and clients.
     */
    private void init(Context context) {
        delegate = new WebViewDelegate(context);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Universal and file-URL access are turned off only above API 15.
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 the built-in searchBoxJavaBridge_ interface is removed.
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 16 * 1024 * 1024 = 16777216 bytes of app cache, kept in the application cache directory.
        getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Script must be enabled for bridge injection and for callFunction.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());

        // The check is strictly greater than LOLLIPOP, so API 21 keeps the default mixed-content
        // mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }


    @SuppressLint("NewApi")
    private void evaluateScript(String func, final ValueCallback<String> callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateWithCallback(func, callback);
        } else {
            loadUrlLegacy(func);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void evaluateWithCallback(String func, final ValueCallback<String> callback) {
        evaluateJavascript(func, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }


    /**
     * Text starting with "[" is parsed as an array and anything else as an object, so "42" or
     * "true" return false and get quoted. Empty text also returns false.
     */
    private boolean isJsonLiteral(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        try {
            if (value.startsWith("[")) {
                JSONArray array = new JSONArray(value);

            } else {
                JSONObject jsonObject = new JSONObject(value);
            }
            return true;
        } catch (JSONException ex) {
            return false;
        }
    }

    private void loadUrlLegacy(String func) {
        loadUrl(func);
    }

    /**
     * Fire-and-forget: loads the script as a javascript: URL and gives no result back.
     */
    public final void executeScript(String js) {
        loadUrl("javascript:" + js);
    }

    /**
     * For example, callFunction("onResult", cb, "ok", "[1,2]") builds javascript:onResult("ok" ,
     * [1,2]). Null or no args give javascript:onResult().
     */
    public void callFunction(String func, ValueCallback<String> callback, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:" + func);
        sb.append("(");
        if (args != null && args.length != 0) {
            sb.append(toJsArgs(args));
        }
        sb.append(")");
        sb.append("");
        evaluateScript(sb.toString(), callback);
    }


    // Goes back one step, skipping over an empty data: page in the history.
    public boolean goBackSkippingBlank() {
        if (canGoBack()) {
            WebBackForwardList items = copyBackForwardList();
            int size = items.getSize();
            int index = items.getCurrentIndex() - 1;

            boolean skipBlank = false;
            if (size > 0 && index >= 0) {
                WebHistoryItem item = items.getItemAtIndex(index);
                if (item != null) {
                    if ("data:text/html;charset=utf-8;base64,".equals(item.getUrl())) {
                        if (index != 0) {
                            goBackOrForward(-2);
                            skipBlank = true;
                        } else {
                            skipBlank = false;
                        }
                    } else {
                        goBack();
                        skipBlank = true;
                    }
                }
            }

            return skipBlank;
        } else {
            return false;
        }
    }


    /**
     * Below API 17 the interface is silently not added.
     */
    @Override
    public final void addJavascriptInterface(Object jsHandler, String tagName) {
        if (Build.VERSION.SDK_INT >= 17)
            super.addJavascriptInterface(jsHandler, tagName);
    }




    /**
     * Does nothing unless an upgrade is needed. If an upgrade is possible, it offers upgrade and
     * cancel; otherwise it shows only a confirm button. Exceptions are printed.
     */
    public void showUpgradeDialog() {
        try {
            if (WebViewVersionChecker.isUpgradeNeeded()) {
                Dialog dialog;
                if (WebViewVersionChecker.canUpgrade(getContext())) {
                    dialog = new AlertDialog2.AlertBuilder(getContext())
                            .setTitleRes(R.string.mumu_sdk_webview_verify_need_upgrade)
                            .setPositiveButton(R.string.mumu_sdk_webview_verify_upgrade, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WebViewVersionChecker.startUpgrade(getContext());
                                }
                            })
                            .setNegativeButton(R.string.mumu_sdk_webview_verify_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                } else {
                    dialog = new AlertDialog2.AlertBuilder(getContext())
                            .setTitleRes(R.string.mumu_sdk_webview_verify_need_upgrade)
                            .setPositiveButton(R.string.mumu_sdk_alert_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                }
                dialog.show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every load is logged, including the javascript: URLs from executeScript and the legacy
     * evaluation path.
     */
    @Override
    public final void loadUrl(String url) {
        Logger.log("loading url:" + url);
        super.loadUrl(url);
    }

    public final void setDelegate(WebViewClientCallback delegate) {
        this.delegate.setListener(delegate);
    }

    private final class WebClient extends WebViewClient {

        /**
         * ACTION_VIEW starts only when an activity is found, the URL isn't empty and the activity
         * isn't finishing. The delegate is notified in every case, even when no activity or
         * handler exists.
         */
        private void openExternal(String url) {
            // A pooled view's context wraps the activity.
            Activity activity = ActivityUtils.getActivity(getContext());
            if (activity != null) {
                if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Logger.log(ex);
                    }
                }
            }
            delegate.openLinkInNativeBrowser(url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Always resends, so a form resubmission goes ahead without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only URLs starting with http (including https) are timed.
            if (url != null && url.startsWith("http")) {
                Stopwatch.getInstance().recordSplit("onPageFinished", url);
            }

            delegate.onPageFinished(view, url);
            // Passing 100 makes this the fallback injection for a page whose progress never went
            // above 25.
            if(injector.shouldInject(view, 100)){
                executeScript(delegate.getBridgeScript(getContext()));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url != null && url.startsWith("http")) {
                Stopwatch.getInstance().recordSplit("onPageStarted", url);
            }
            super.onPageStarted(view, url, favicon);
            // Reset before anything else, so each new page gets exactly one injection.
            injector.reset();
            // An intercepted URL is stopped and opened outside the view, and the delegate's
            // onPageStarted is skipped for it. ensureBridgeScript still runs in both cases.
            if (delegate.shouldInterceptUrl(url)) {
                view.stopLoading();
                openExternal(url);
            } else {
                delegate.onPageStarted(view, url, favicon);
            }
            delegate.ensureBridgeScript(getContext());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            delegate.onPageError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Defaults stay in place when the API level doesn't provide them: url is null below
            // 21, and errorCode is -1 and description is empty below 23.
            String url = null;
            int errorCode = -1;
            String description = "";
            if (Build.VERSION.SDK_INT >= 21) {
                url = request.getUrl().toString();
            }

            if (Build.VERSION.SDK_INT >= 23) {
                errorCode = error.getErrorCode();
                description = String.valueOf(error.getDescription());
            }

            delegate.onPageError(view, errorCode, description, url);
            // showUpgradeDialog checks for itself whether an upgrade is needed.
            showUpgradeDialog();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only GET requests are looked up, and only while preload is not disabled. A null
            // response falls through to the normal network load.
            if (!ClientFeatureFlags.isWebviewPreloadV2Disabled() && "GET".equals(request.getMethod())) {
                String url = request.getUrl().toString();
                Logger.log("WebViewEx", "shouldInterceptRequest2: url = " + url);
                WebResourceResponse response = WebViewManager.getInstance().interceptRequest(url);
                if (response != null) {
                    return response;
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.log("WebViewEx", "shouldInterceptRequest1: url = " + url);
            if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
                WebResourceResponse response = WebViewManager.getInstance().interceptRequest(url);
                if (response != null) {
                    return response;
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Stopwatch.getInstance().recordSplit("shouldOverrideUrlLoading", url);
            if (delegate.shouldInterceptUrl(url)) {
                openExternal(url);
                return true;
            } else {
                return delegate.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false keeps the default console handling as well as this log.
            Logger.log("", consoleMessage.message());
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //Js函数执行
            if (delegate.handleBridgeMessage(message)) {
                result.confirm();
            } else {
                result.cancel();
            }

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The delegate handles the prompt fully, including answering result.
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if(view == null){
                return;
            }

            // Injection runs before super, once progress passes 25.
            if(injector.shouldInject(view, progress)){
                executeScript(delegate.getBridgeScript(getContext()));
            }

            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            delegate.onReceivedTitle(view, title);
        }
    }
}
