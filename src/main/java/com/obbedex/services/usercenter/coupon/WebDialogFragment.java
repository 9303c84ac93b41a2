/*
 * Shows one URL in a dialog that holds a web view. show3 puts the URL into the arguments, and
 * onViewCreated loads it and starts the spinner. When any page finishes loading, the spinner hides
 * and the web view shows. If the requested URL itself fails, a toast appears and the dialog
 * closes.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.DefaultWebViewClientCallback;
import com.obbedex.services.view.webview.WebViewEx;

public class WebDialogFragment extends DialogFragment {

    private String webUrl = "";
    private WebViewEx webView;
    private LoadingView loadingView;

    public static void show3(FragmentActivity activity, String url){
        DialogFragment dialog = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WEB_DIALOG_URL", url);
        dialog.setArguments(args);
        // The fragment tag is taken from AlertDialog2's class name, not from this class.
        dialog.show(activity.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
        dialog.setCancelable(true);
    }

    @Override
    public void dismiss() {
        // Dismissal goes ahead only while the fragment is resumed; onPause calls this too.
        if(isResumed()){
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MuMuSdkWebDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mumu_sdk_dialog_webview, null);
        loadingView = rootView.findViewById(R.id.mumu_sdk_dialog_webview_loading);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_dialog_webview);
        // Colour 0 makes the web view's background fully transparent.
        webView.setBackgroundColor(0);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webUrl = getArguments().getString("WEB_DIALOG_URL");

        webView.setDelegate(new DefaultWebViewClientCallback() {

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors on other URLs, such as sub-resources or later pages, leave the dialog
                // open.
                if(!TextUtils.isEmpty(failingUrl) && failingUrl.equals(webUrl)){
                    Toast.makeText(getActivity(), getString(R.string.mumu_sdk_user_center_webview_load_fail_tips), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(!TextUtils.isEmpty(url) && url.equals(webUrl)){
                    // Clearing history once the requested page loads makes it the first entry in
                    // back navigation.
                    webView.clearHistory();
                }
                // This runs for every finished page, not only for the requested URL.
                webView.setVisibility(View.VISIBLE);
                loadingView.hide();
            }
        });
        webView.loadUrl(webUrl);

        // 加载默认显示 loading
        loadingView.startRotation();
    }

}
