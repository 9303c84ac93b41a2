/*
 * Shows one URL in a reusable WebViewEx page with a title bar and a refresh panel. The URL comes
 * from newInstance or, after recreation, from the arguments, and the inflated view is kept across
 * view recreations. The title bar's back first walks the page's history, then navigates back in
 * the host activity. A load error on the start URL swaps the page for the refresh panel, whose
 * button reloads it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.R;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.WebViewEx;

public class WebLinkFragment extends BaseFragment implements BackPressListener2 {

    private String url;
    private WebViewEx webView;
    private View refreshLayout;
    private View contentView;
    private TitleBarView titleBar;

    /**
     * The URL is kept in a field and in arguments, so it survives if the system recreates the
     * fragment.
     */
    public static WebLinkFragment newInstance(String url) {
        WebLinkFragment self = new WebLinkFragment();
        self.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        self.setArguments(args);
        return self;
    }

    @Override
    public boolean onBackPressed() {
        // The system back press always goes to the activity's navigateBack and reports the press
        // as handled, without walking page history.
        activity.navigateBack();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After system recreation the field is null, and only the arguments hold the URL.
        if (this.url == null && getArguments() != null) {
            this.url = getArguments().getString("url");
        }
        // The view is inflated once and then reused. An existing one is detached from its old
        // parent, ending any pending removal transition first, because a view cannot be added to a
        // new parent while it still has one.
        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.mumu_sdk_uc_web_link, container, false);
        } else {
            ViewGroup parent = (ViewGroup) this.contentView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.contentView);
                parent.removeView(this.contentView);
            }
        }

        titleBar = (TitleBarView) this.contentView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishSafely();
            }
        });
        // Until a page title arrives, this two-argument call with a null title routes back to
        // navigateBack. onReceivedTitle later installs a listener that walks page history first.
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, null);
        webView = (WebViewEx) this.contentView.findViewById(R.id.mumu_sdk_uc_webview);
        // Color 0 is fully transparent, so whatever lies behind the web view shows through while
        // the page loads.
        webView.setBackgroundColor(0);
        webView.setDelegate(new DefaultWebViewClientCallback() {
            @Override
            public void onPageFinished(WebView webview, String s) {
                // Clearing history once the start URL finishes loading leaves nothing behind it,
                // so canGoBack is false on the start page.
                if (!TextUtils.isEmpty(s) && s.equals(url)) {
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageError(WebView webview, int i, String s, String s1) {
                // Only a failure of the start URL itself swaps in the refresh panel; errors for
                // other URLs leave the page shown.
                if (!TextUtils.isEmpty(s1) && s1.equals(url)) {
                    webView.clearHistory();
                    webView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each new title replaces the back listener. It goes back in page history while
                // the web view is visible and has history; otherwise it navigates back unless the
                // activity is finishing.
                titleBar.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                            webView.goBack();
                        } else if (!activity.isFinishing()) {
                            activity.navigateBack();
                        }
                    }
                }, title);
            }
        });
        refreshLayout = this.contentView.findViewById(R.id.mumu_sdk_uc_webview_refresh_layout);
        refreshLayout
                .findViewById(R.id.mumu_sdk_uc_webview_refresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel hides and the web view shows before the reload, and history is
                        // cleared so the reloaded start page becomes the first entry again.
                        refreshLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.clearHistory();
                        webView.loadUrl(url);
                    }
                });

        webView.loadUrl(url);

        return this.contentView;
    }
}
