/*
 * Shows an HTML popup in a transparent web view hosted by a fragment. newInstance stores the page
 * markup under "data" and a popup id under "id", and onCreateView loads the markup. Back press,
 * HTTP load errors and the page's close request all report analytics and call finishHost. Page
 * callbacks in WebCallback report clicks under popupId and may set noMoreDisplay and replace
 * popupId. finishHost reads both fields to decide whether to queue SdkApiClient.setPopupNotShow.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.SoftKeyboardResizer;
import com.obbedex.services.view.webview.WebViewEx;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPopupFragment extends BaseFragment implements BackPressListener2 {
    private View rootView;
    private LoadingView loadingView;
    private WebViewEx webView;
    /**
     * Set only by the page's noMoreDisplay callback and read only in finishHost.
     */
    private boolean noMoreDisplay;
    /**
     * Starts as the "id" argument and may be overwritten by the page's popup_id. An empty value
     * makes finishHost skip the suppression call.
     */
    private String popupId;


    /**
     * The url parameter holds HTML markup, not an address, because onCreateView passes it as page
     * data. A null id is allowed, and TextUtils.isEmpty treats it as empty.
     */
    public static Fragment newInstance(String url, String id) {
        Fragment fragment = new WebPopupFragment();
        Bundle arguments = new Bundle();
        arguments.putString("data", url);
        arguments.putString("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    //-----------------------------------
    // from back press listener
    //-----------------------------------

    @Override
    public boolean onBackPressed() {
        AnalyticsEvents.reportPopupClick("popup_close", popupId);
        finishHost();
        // Returning true consumes the key, so the host does not also act on it.
        return true;
    }

    @Override
    public void finishHost() {
        // The setPopupNotShow call runs only when the page asked for no more display and supplied a
        // popup id; it is deferred so it runs after navigation.
        if (noMoreDisplay && !TextUtils.isEmpty(popupId)) {
            activity.postPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    // getActivity() is evaluated when the runnable runs, not when it is posted.
                    SdkApiClient.getInstance().setPopupNotShow(popupId, new ActivityCallback(getActivity()));
                }
            });
        }
        super.finishHost();
    }

    //-----------------------------------
    // from Fragment
    //-----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A reused view still attached to its
        // old parent must be removed first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_activity_web, container, false);
        } else {
            // 检测有没有parent视图
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // 检测参数
        String url = getArguments().getString("data", "");
        // This runs again on each view creation, which drops any popup_id the previous page
        // supplied.
        popupId = getArguments().getString("id");

        SoftKeyboardResizer.attach(getActivity());

        // 关联Loading
        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_activity_web_loading);
        // 启动WEB视图
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_activity_web);
        // 设置为透明背景
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 设置回调对象
        webView.setDelegate(new WebCallback());
        // 设置页面
        SdkApiClient.getInstance();
        // Relative links and scripts in the markup resolve against baseHost.
        webView.loadDataWithBaseURL(SdkApiClient.baseHost(), url, "text/html", "UTF-8", null);
        // 启动加载动画
        loadingView.startRotation();

        return rootView;
    }


    private class WebCallback extends DefaultWebViewClientCallback {

        @Override
        public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
            // Only failures of http or https URLs close the popup. An empty URL, or one with
            // another scheme such as file:, leaves it open.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                Logger.warn("receive error,close popup:" + failingUrl);
                finishHost();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The view stays hidden behind the spinner until the first page finishes, and its
            // history is cleared each time.
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.hide();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the link itself, so each navigation
            // opens a MultiLaunchActivity while the popup stays.
            MultiLaunchActivity.startWithUrl(getActivity(), url);
            return true;
        }

        @Override
        public void closeWindow(String... args) {
            AnalyticsEvents.reportPopupClick("popup_close", popupId);
            Logger.info("close windows");
            finishHost();
        }

        @Override
        public void jumpLink(String... args) {
            // jumpLink, onCopy and userCenter each report popup_click and place args[0] in a
            // different argument slot, with the other two set to null.
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsEvents.reportPopup("popup_click", popupId, null, args[0], null);
            }
        }

        /**
         * args[0]:Json数据, 如:{"no_more_display": "true", "popup_id": "shade_id"}
         * 涵义:弹框下次不再提醒，以后再不会弹出同样的内容了。
         */
        @Override
        public void noMoreDisplay(String... args) {
            if (args.length == 0 || TextUtils.isEmpty(args[0])) {
                return;
            }
            Logger.info("no more display:" + args[0]);
            try {
                // Malformed JSON throws here, before either field is assigned, so both fields keep
                // their old values.
                JSONObject jsonObject = new JSONObject(args[0]);
                // {"no_more_display": "true", "popup_id": "shade_id"} sets the flag and makes
                // popupId "shade_id". Without popup_id, optString gives "", so finishHost skips
                // setPopupNotShow.
                noMoreDisplay = jsonObject.optBoolean("no_more_display", false);
                popupId = jsonObject.optString("popup_id");

                AnalyticsEvents.reportPopupClick("popup_no_more_display", popupId);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        @Override
        public void onCopy(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsEvents.reportPopup("popup_click", popupId, null, null, args[0]);
            }
        }

        @Override
        public void userCenter(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsEvents.reportPopup("popup_click", popupId, args[0], null, null);
            }
        }
    }

}
