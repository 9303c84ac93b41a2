/*
 * Shows a web page in a dialog whose content is a full-size WebView inside a transparent, centered
 * layout. createContentView calls applyWindowSize before adding the view; applyWindowSize builds
 * the WebView, enables JavaScript and starts loading url. createDialog applies a style that it
 * finds by name.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class MwebDialog extends BaseDialog {

    private WebView webView;
    private String url;


    public MwebDialog(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    /**
     * Must run before webView is added in createContentView, because this is where the view is
     * created.
     */
    private void applyWindowSize() {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.debug("shouldOverrideUrlLoading :" + url);
                // Links outside http and https, such as mailto:, go to the system as a view
                // intent. Returning true stops the WebView from loading them, even when no app
                // handles them.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SdkLog.debug("no activity for url :" + url);
                    }
                    return true;
                }

                // Returning false lets the WebView load http and https pages itself.
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected int getDialogHeight() {
        return 1;
    }

    @Override
    protected int getDialogWidth() {
        return 1;
    }

    @Override
    protected View createContentView() {
        applyWindowSize();
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, params);
        return rootLayout;
    }

    @Override
    protected Dialog createDialog() {
        // Looks up the dialog style resource by its name.
        return new Dialog(activity, getResourceId("UniSDKMatrixSDK_QrDialog", "style"));
    }

}
