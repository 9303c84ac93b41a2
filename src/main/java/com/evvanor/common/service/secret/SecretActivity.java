/*
 * Gates app start on privacy consent. When QxClientInfo already records agreement, it launches the
 * game's main activity named in the config and finishes at once. Otherwise it shows a dialog with
 * the privacy page in a WebView: agreeing stores consent and launches the game, while declining
 * sets isCloseAPP and ends the process. The WebView client records currentPageUrl, schedules one
 * delayed reload after a load error, and shows a back arrow on pages other than the privacy URL.
 * Pages from the privacy host can call jsCallback through the QXYXSDK bridge to open an agreement
 * or privacy link in WebviewPageActivity.
 */
package com.evvanor.common.service.secret;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.model.QxClientInfo;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.secret.view.ProgressWebView;
import com.evvanor.common.service.secret.view.WebviewPageActivity;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.device.NetWorkUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.FindResHelper;
import com.evvanor.utils.ui.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretActivity extends Activity {

    /**
     * Shows the web page title, truncated, or a network notice when the device is offline.
     */
    TextView titleView;
    private String url;
    private ProgressWebView progressWebView;
    /**
     * Set only by the decline button; onDestroy checks it and ends the process again if the
     * activity is torn down on that path.
     */
    boolean isCloseAPP;
    /**
     * True while a delayed reload is pending, so further errors during the wait do not start more
     * reload threads.
     */
    boolean isReloadDone;
    private ImageView imgBack;
    /**
     * Volatile because it is written in onPageStarted on the main thread and read in jsCallback,
     * which WebView calls on its own bridge thread.
     */
    private volatile String currentPageUrl;

    private boolean isPrivacyPageOrigin(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri privacy = Uri.parse(Constants.getSdkPrivacyUrl());
        String scheme = page.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        return privacy.getHost() != null && privacy.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * Launches the game before finishing this activity, so the task is not left empty between the
     * two steps.
     */
    private void finishSecretActivity() {
        goGameMainActivity(SecretActivity.this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent already stored: skips the dialog entirely. It also finishes any activity this
        // one started for result with SDKManager.SECRET_REQUEST_CODE.
        if (QxClientInfo.isAgreeSecret(this)) {
            finishSecretActivity();
            finishActivity(SDKManager.SECRET_REQUEST_CODE);
        } else {
            setContentView(FindResHelper.RLayout("qxyx_dialog_secret"));
            url = Constants.getSdkPrivacyUrl();
            titleView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_title"));
            TextView ensureView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_action"));
            TextView cancelView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_cancel"));
            TextView readView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_read"));
            imgBack = (ImageView) findViewById(FindResHelper.RId("img_back"));
            // Both action buttons are shown, while the read button and back arrow start hidden;
            // shouldOverrideUrlLoading shows the arrow later when the user follows a link.
            ensureView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            readView.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
            ensureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is stored before leaving, so the next onCreate takes the fast path
                    // instead of showing the dialog again.
                    QxClientInfo.setAgreeSecret(SecretActivity.this, true);
                    finishSecretActivity();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first so that onDestroy also exits if finishAffinity tears
                    // this activity down before System.exit runs.
                    isCloseAPP = true;
                    finishAffinity();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            initProgressWebView(SecretActivity.this);
        }
    }

    /**
     * Builds the WebView in code and adds it to the qxyx_dialog_content container. It then
     * configures settings, installs both clients, and finally loads the privacy URL or an offline
     * message.
     */
    private void initProgressWebView(Context mContext) {
        progressWebView = new ProgressWebView(SecretActivity.this);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Registered before any load so the privacy page can call jsCallback; onDestroy removes it
        // again.
        progressWebView.addJavascriptInterface(new JavaScriptImp(), "QXYXSDK");
        FrameLayout wvContainer = (FrameLayout) findViewById(ResUtils.getResId(SecretActivity.this,"id","qxyx_dialog_content"));
        wvContainer.addView(progressWebView);
        WebSettings webSettings = progressWebView.getSettings();
        // Blocks http subresources on https pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。
        webSettings.setUseWideViewPort(true);// 适应分辨率
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getDir("databases",
                0).getPath());

        // Replaces the whole user agent, not just a suffix, so pages see only "Android".
        webSettings.setUserAgentString("Android");

        webSettings.setGeolocationDatabasePath(getDir("geolocation", 0)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        CookieSyncManager.createInstance(SecretActivity.this);
        CookieSyncManager.getInstance().sync();
        // Bound to the main looper because WebView must be driven from the main thread, while the
        // reload requests arrive from sleeping worker threads; any message triggers a reload.
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressWebView != null) {
                    progressWebView.reload();
                }
            }
        };
        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Starts one thread that waits 180000 ms (three minutes) and then posts message
                // 1000 to reload. The flag is cleared after posting, so an error on the reloaded
                // page can schedule another retry.
                if(!isReloadDone) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isReloadDone = true;
                                Thread.sleep(180000);
                                handler.sendEmptyMessage(1000);
                                isReloadDone = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error responses get the same single three-minute delayed reload as network
                // errors.
                super.onReceivedHttpError(view, request, errorResponse);
                if(!isReloadDone) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isReloadDone = true;
                                Thread.sleep(180000);
                                // 通过主线程刷新页面
                                handler.sendEmptyMessage(1000);
                                isReloadDone = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, and it does not schedule the delayed
                // reload that other errors get.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of each navigation; jsCallback checks this value before
                // acting.
                currentPageUrl = url;
                LoggerUtil.d("onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("onPageFinished");
            }



            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                LoggerUtil.d("hitTestResult = " + view.getHitTestResult());
                LoggerUtil.d("url = " + url);
                // Matches by substring, so any URL containing the full privacy URL text, such as
                // that URL with a query appended, hides the arrow. Other URLs show it with a
                // listener that steps back one page and hides it again.
                if(url.contains(Constants.getSdkPrivacyUrl())) {
                    imgBack.setVisibility(View.GONE);
                } else {
                    imgBack.setVisibility(View.VISIBLE);
                    imgBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (view.canGoBack()) {
                                view.goBack();
                                imgBack.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // Loads every link in this same WebView and returns true, so navigation stays
                // inside the dialog.
                view.loadUrl(url);
                return true;
            }

        });

        progressWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoggerUtil.d("webview onProgressChanged:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LoggerUtil.d("webview title:" + view.getTitle());
                // When offline, the title becomes a network-error notice, whatever title the page
                // reported.
                if (!NetWorkUtil.isNetworkConnected(view.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }
                //获取网页标题
                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    String viewTitle = view.getTitle();
                    // Titles longer than 10 characters are cut; for example, a 14-character title
                    // shows its first 10 characters followed by "...".
                    if (viewTitle.length() > 10) {
                        viewTitle = viewTitle.substring(0, 10) + "...";
                    }
                    titleView.setText(viewTitle);
                }
            }
        });
        // Connectivity is checked once here. When offline, a text message is loaded in place of
        // the privacy URL, and nothing in this method retries it.
        if (NetWorkUtil.isNetworkConnected(this)) {
            progressWebView.loadUrl(url);
        } else {
            progressWebView.loadData("网络异常,请检查重试",
                    "text/html; charset=UTF-8", null);
        }
    }
    /**
     * Reads the game's main class name from ConfigINIUtil and starts it by reflection. If the
     * class is not found, the trace is printed and nothing starts, but finishSecretActivity still
     * finishes this page.
     */
    public void goGameMainActivity(Context context) {
        try {
            String gameClass = ConfigINIUtil.getGameMainClass(context);
            Class cls = Class.forName(gameClass);
            startActivity(new Intent(SecretActivity.this, cls));
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
    }

    /**
     * 返回上一个页面或者退出页面
     */
    private void doFinish() {
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Empty, so the back button does nothing here; the dialog can be left only by agreeing or
     * declining.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the bridge and destroys the WebView, then nulls the field so any later null
        // checks skip it. On the consent fast path no WebView was ever built.
        if (progressWebView != null) {
            progressWebView.removeJavascriptInterface("QXYXSDK");
            progressWebView.destroy();
            progressWebView = null;
        }
        if(isCloseAPP){
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onResume() {
        // Resumes and pauses the WebView in step with the activity. The null check covers the
        // consent fast path, where the WebView is never created.
        if (progressWebView != null) {
            progressWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (progressWebView != null) {
            progressWebView.onPause();
        }
        super.onPause();
    }

    public class JavaScriptImp {
        public void copy() {

        }

        @JavascriptInterface
        public void jsCallback(String arg1) {

            // Ignores calls unless the current page is on the privacy URL's host over http or
            // https.
            if (!isPrivacyPageOrigin(currentPageUrl)) {
                return;
            }

            Log.d("gowan",arg1);

            JSONObject jsonObject = null;
            try {
                // Parses arg1 as JSON, and malformed input is only printed with nothing opened.
                // agreementUrl and privacyUrl both pass their url as webview_url; any other or
                // missing method still starts WebviewPageActivity with flag 1 but no webview_url
                // extra.
                jsonObject = new JSONObject(arg1);

                Intent intent = new Intent(SecretActivity.this,WebviewPageActivity.class);
                if(jsonObject.has("method")){
                    if(jsonObject.optString("method").equals("agreementUrl")) {
                        intent.putExtra("webview_url",jsonObject.optString("url"));
                    } else if(jsonObject.optString("method").equals("privacyUrl")){
                        intent.putExtra("webview_url",jsonObject.optString("url"));
                    }
                }

                intent.putExtra("flag",1);
                startActivity(intent);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
