/*
 * Connects a WebView to native code: it receives page lifecycle events, JavaScript prompts and
 * JSON bridge messages, and routes them to handlers. Many callbacks just pass through to an
 * optional listener. A few callbacks (alert, toast, copy, jumpLink, userCenter) first act locally
 * and then still notify the listener. handleBridgeMessage parses a JSON command and calls the
 * method of the same name on this class by reflection. The bridge JavaScript is read from assets
 * on first request, with a config JSON written into its placeholder, and then cached.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.external.hex.ActivityUtils;
import com.obbedex.services.external.hex.H5PayRequest;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.AlertDialog2.AlertBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewDelegate implements WebViewClientCallback {
    private final Context context;
    /**
     * Stays null until setListener is called, and every forwarding method checks for null. Events
     * that arrive earlier get only the local defaults, and the boolean callbacks return false.
     */
    private WebViewClientCallback listener = null;
    /**
     * Built with this delegate as its callback target. onJsPrompt gives it the first chance to
     * claim each prompt.
     */
    private final JsBridge jsBridge;
    /**
     * Cached script text. A null or empty value counts as not loaded, so ensureBridgeScript will
     * try again.
     */
    private String bridgeScript;

    /**
     * Builds the JSON object that replaces the script placeholder. The catch is only there because
     * JSONObject.put declares a checked exception; string and boolean values with these keys go
     * through.
     */
    private String buildBridgeConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("version", "3.2.36");
            config.put("debug_mode", false);
            config.put("app_type", "game");
        } catch (JSONException ignored) {
        }
        return config.toString();
    }

    WebViewDelegate(Context context) {
        this.context = context;
        jsBridge = new JsBridge(context, this);
    }

    /**
     * Loads only when the cache is null or empty. loadBridgeScript returns null without a context
     * and an empty string when the asset can't be read, so a failed load is retried on every later
     * call.
     */
    void ensureBridgeScript(Context context) {
        if (bridgeScript == null || bridgeScript.isEmpty()) {
            bridgeScript = loadBridgeScript(context);
        }
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error("WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
        if (null != listener) {
            listener.onPageError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (null != listener) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (null != listener) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    void setListener(WebViewClientCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        //优先处理内部回调
        final boolean internalResult = jsBridge.handleCommand(view, url, message, defaultValue, result);
        // Order matters: the bridge is asked first, then the listener. The listener never sees a
        // prompt the bridge already claimed.
        if (internalResult) {
            return true;
        }

        if (null != listener) {
            final boolean callbackResult = listener.onJsPrompt(view, url, message, defaultValue, result);
            if (callbackResult) {
                return true;
            }
        }

        // False only when neither the bridge nor the listener claimed the prompt.
        return false;
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        if (null != listener) {
            return listener.shouldInterceptUrl(url);
        }
        return false;
    }

    /**
     * Js 调用方法命名规则
     * 1、与 JSBridgeApi 方法名和参数完全对应
     */
    @Override
    public void alert(String... args) {
        //显示默认实现
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            // Any failure while building or showing the dialog is logged, so the listener below is
            // still notified. An empty or missing message skips the dialog but not the listener.
            try {
                final String alertMessage = args[0];
                final AlertBuilder alertBuilder = new AlertBuilder(context);
                alertBuilder.setTitle(alertMessage).setPositiveButton(R.string.mumu_sdk_alert_confirm, null).show();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        //外部回调
        if (null != listener) {
            listener.alert(args);
        }
    }

    /**
     * Can return null when no context is given and nothing is cached yet.
     */
    final String getBridgeScript(Context context) {
        ensureBridgeScript(context);
        return bridgeScript;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("WebViewDelegate", "shouldOverrideUrlLoading: url = " + url);

        // Without a listener every URL loads normally.
        if (null != listener && listener.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        return false;
    }

    /**
     * Expects a JSON object with a string "method"; "arg1" and "arg2" default to empty strings.
     * For example, {"method":"toast","arg1":"hi"} leads to toast("hi", ""). Input that is not
     * JSON, or has no "method", is logged and returns false.
     */
    final boolean handleBridgeMessage(String message) {
        try {
            final JSONObject jsonObject = new JSONObject(message);
            final String method = jsonObject.getString("method");
            final String arg1 = jsonObject.optString("arg1", "");
            final String arg2 = jsonObject.optString("arg2", "");
            return dispatchJsCommand(method, arg1, arg2);
        } catch (JSONException e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Matching is by name alone over every method this class declares. Overloads are tried in the
     * order getDeclaredMethods returns them, which is not fixed. True means a method was invoked
     * without throwing; its own return value is ignored. If the invoked method throws, the cause
     * is logged and false is returned without trying other candidates.
     */
    private boolean dispatchJsCommand(String jsCmd, String arg1, String arg2) {
        Logger.verbose("JsCmd:" + jsCmd + ",arg1:" + arg1 + ",arg2:" + arg2);
        final Method[] methods = WebViewDelegate.class.getDeclaredMethods();
        final String[] args = new String[]{arg1, arg2};
        for (Method method : methods) {
            if (jsCmd.equals(method.getName())) {
                Class<?>[] types = method.getParameterTypes();
                try {
                    // A method takes no argument, arg1 alone, or both as String...
                    method.invoke(WebViewDelegate.this, types.length == 0 ? new Object[0]
                            : types[0] == String.class ? new Object[]{arg1} : new Object[]{args});
                    return true;
                } catch (InvocationTargetException e) {
                    Logger.exception(e.getCause());
                    return false;
                } catch (Exception e) {
                    // try the next method with the same name
                }
            }
        }
        // Reached both when no name matched and when every same-named candidate rejected the
        // arguments.
        Logger.error("can't find method,skip:" + jsCmd + arg1 + arg2);
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (null != listener) {
            listener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void changeNavigationTitle(String... args) {
        if (null != listener) {
            listener.changeNavigationTitle(args);
        }
    }

    @Override
    public void closeWindow(String... args) {
        if (null != listener) {
            listener.closeWindow(args);
        }
    }

    @Override
    public void goToFeedbackPage(String s) {
        if (null != listener) {
            listener.goToFeedbackPage(s);
        }
    }

    @Override
    public void goToMessagePage() {
        if (null != listener) {
            listener.goToMessagePage();
        }
    }

    @Override
    public void goToSettingPage() {
        if (null != listener) {
            listener.goToSettingPage();
        }
    }

    @Override
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult result) {
        if (null != listener) {
            return listener.hostPay(payRequest, result);
        }
        return false;
    }

    @Override
    public void jumpLink(String... args) {
        //内部跳转
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            //直接跳转
            MultiLaunchActivity.startWithUrl(context, args[0]);
        }
        //外部跳转
        if (null != listener) {
            listener.jumpLink(args);
        }
    }

    @Override
    public void jumpToMobileChangePage(String... args) {
        if (null != listener) {
            listener.jumpToMobileChangePage(args);
        }
    }

    @Override
    public void noMoreDisplay(String... args) {
        if (null != listener) {
            listener.noMoreDisplay(args);
        }
    }

    @Override
    public void onCopy(String... args) {
        // An empty or missing first argument skips the clipboard write but still notifies the
        // listener. The clipboard service lookup is null-checked before use.
        if (args.length > 0) {
            final String text = args[0];
            if (!TextUtils.isEmpty(text)) {
                try {
                    //noinspection ConstantConditions
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("", text);
                    if (null != cm) {
                        cm.setPrimaryClip(mClipData);
                    }
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        }

        //外部回调
        if (null != listener) {
            listener.onCopy(args);
        }
    }

    @Override
    public void onError(String... args) {
        if (null != listener) {
            listener.onError(args);
        }
    }

    @Override
    public void onHandleUri(String... args) {
        if (null != listener) {
            listener.onHandleUri(args);
        }
    }

    @Override
    public void onMobileBindRelatedAccount(String... args) {
        if (null != listener) {
            listener.onMobileBindRelatedAccount(args);
        }
    }

    @Override
    public void onMobileChanged(String... args) {
        if (null != listener) {
            listener.onMobileChanged(args);
        }
    }

    @Override
    public void onPayFinished(String... args) {
        if (null != listener) {
            listener.onPayFinished(args);
        }
    }

    @Override
    public void onPayRedirect(String... args) {
        if (null != listener) {
            listener.onPayRedirect(args);
        }
    }

    @Override
    public void onQRCodeLogin(String... args) {
        if (null != listener) {
            listener.onQRCodeLogin(args);
        }
    }

    @Override
    public void onTokenRefresh(String... args) {
        if (null != listener) {
            listener.onTokenRefresh(args);
        }
    }

    @Override
    public void onUrsMobileLogin(String... args) {
        if (null != listener) {
            listener.onUrsMobileLogin(args);
        }
    }

    @Override
    public void onUserLogin(String... args) {
        if (null != listener) {
            listener.onUserLogin(args);
        }
    }

    @Override
    public void onUserLogout(String... args) {
        if (null != listener) {
            listener.onUserLogout(args);
        }
    }

    @Override
    public void onVerify(String... args) {
        if (null != listener) {
            listener.onVerify(args);
        }
    }

    @Override
    public void onVerifyRelatedMobile(String... args) {
        if (null != listener) {
            listener.onVerifyRelatedMobile(args);
        }
    }

    @Override
    public void openLinkInNativeBrowser(String... args) {
        if (null != listener) {
            listener.openLinkInNativeBrowser(args);
        }
    }

    @Override
    public void setBackButton(String... args) {
        if (null != listener) {
            listener.setBackButton(args);
        }
    }

    @Override
    public void toast(String... args) {
        //show toast if info not null
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            try {
                final String message = args[0];
                ToastUtils.showPlainWithDuration(context, message, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        //外部
        if (null != listener) {
            listener.toast(args);
        }
    }

    @Override
    public void userCenter(String... args) {
        // A pooled view's context wraps the activity.
        final Activity activity = ActivityUtils.getActivity(context);
        // If no activity can be resolved from the context, nothing is launched, but the listener
        // is still called.
        if (activity != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            final String url = args[0];
            H5LaunchActivity.startFromActivity(activity, url);
        }

        //回调
        if (null != listener) {
            listener.userCenter(args);
        }
    }

    /**
     * The asset is read line by line, and readLine drops line endings, so the lines are joined
     * with no separators. The script must therefore stay valid JavaScript when concatenated. Each
     * line containing the placeholder gets it replaced by the config JSON. If reading fails
     * partway, the exception is logged and the text read so far is returned.
     */
    private String loadBridgeScript(Context context) {
        if (null == context) {
            // 这里没有 context 无法加载 js 文件。
            return null;
        }

        StringBuilder script = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = br.readLine()) != null) {
                if (str.contains("sdk_config_template")) {
                    str = str.replace("sdk_config_template", buildBridgeConfig());
                }

                script.append(str);
            }
            // Closing the underlying stream also ends the reader wrapped around it.
            inputStream.close();
        } catch (Exception e) {
            Logger.exception(e);
        }

        return script.toString();
    }
}
