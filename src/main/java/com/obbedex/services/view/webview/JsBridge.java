/*
 * Answers commands that web pages send through the JavaScript prompt channel. handleCommand takes
 * a URI with the expected scheme, uses its host as the command name and completes the
 * JsPromptResult with a JSON response. If it returns false, the result is left untouched. Page and
 * feedback navigation is handed to the JsBridgeApi, and payment goes to its hostPay. get_cookies
 * fetches web tokens for the logged-in user, syncs each one as a cookie for its domain and then
 * returns the whole token response.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ActivityUtils;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.H5PayRequest;
import com.obbedex.services.external.hex.JsonUtils;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.VersionInfo;
import com.obbedex.services.external.hex.WebTokenResponse;
import com.obbedex.services.external.hex.X86DeviceChecker;

import java.util.ArrayList;

public final class JsBridge {

    private final Context context;
    private final JsBridgeApi actions;

    public JsBridge(final Context context, JsBridgeApi actions) {
        this.actions = actions;
        this.context = context;
    }

    /**
     * msg is filled only when a Context exists; with a null context the response carries only
     * BaseResponse's defaults.
     */
    private String successJson() {
        final BaseResponse response = new BaseResponse();
        if (null != context) {
            response.msg = context.getString(R.string.mumu_sdk_handle_success);
        }
        return JsonUtils.toJson(response);
    }

    /**
     * 按命令生成本地调用失败的错误码:
     * -1 ， pay
     * -2 ， get_cookies
     * -3 ， setting
     * -4 ， unKnow
     * -5 ， message
     *
     * @param command command
     * @return json
     */
    private String errorJson(final String command) {
        // Any other command, feedback for example, leaves code at BaseResponse's default.
        final BaseResponse response = new BaseResponse();
        if ("pay".equals(command)) {
            response.code = -1;
        } else if ("get_cookies".equals(command)) {
            response.code = -2;
        } else if ("setting".equals(command)) {
            response.code = -3;
        } else if ("unKnow".equals(command)) {
            response.code = -4;
        } else if ("message".equals(command)) {
            response.code = -5;
        }

        return JsonUtils.toJson(response);
    }

    /**
     * Both a host Activity and a stored login are needed; without either, the page gets the
     * get_cookies error (-2) straight away.
     */
    private void handleGetCookies(final JsPromptResult result) {
        Activity activity = ActivityUtils.getActivity(context);
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (null == activity || null == loginResult) {
            result.confirm(errorJson("get_cookies"));
            return;
        }

        // Every path below calls confirm exactly once; a network failure or an empty token list
        // both answer -2, so the page's prompt is never left unanswered.
        SdkApiClient.getInstance().fetchWebToken(UserManager.getInstance().getUid(),
                UserManager.getInstance().getLoginResult().getToken(),
                new ResponseCallback<WebTokenResponse>(activity) {
                    @Override
                    public void onFailure(final int code, String message) {
                        result.confirm(errorJson("get_cookies"));
                    }

                    @Override
                    public void onData(WebTokenResponse responseData) {
                        if (null == responseData || null == responseData.web_tokens
                                || responseData.web_tokens.isEmpty()) {
                            result.confirm(errorJson("get_cookies"));
                            return;
                        }
                        for (int i = 0; i < responseData.web_tokens.size(); i++) {
                            // A fresh one-element list per token, so each cookie string is synced
                            // only to its own domain; tokens with an empty domain are skipped.
                            ArrayList<String> cookies = new ArrayList<>();
                            WebTokenResponse.CookieToken cookieToken =
                                    responseData.web_tokens.get(i);
                            cookies.add(cookieToken.all);
                            if (!TextUtils.isEmpty(cookieToken.domain) && null != MuMuApiImpl.getInstance()) {
                                MuMuApiImpl.getInstance().syncCookies(activity, cookieToken.domain, cookies);
                            }
                        }
                        // 设置完后，再将整个 response 返回回去
                        String response = JsonUtils.toJson(responseData);
                        // An empty serialization falls back to the -2 error.
                        if (!TextUtils.isEmpty(response)) {
                            result.confirm(response);
                        } else {
                            result.confirm(errorJson("get_cookies"));
                        }
                    }
                });
    }

    /**
     * Static, so code without a JsBridge instance can answer a prompt: code 0 adds the success
     * message from the application's resources, and any other code is sent without msg.
     */
    public static void confirmCode(final JsPromptResult result, int code) {
        final BaseResponse response = new BaseResponse();
        response.code = code;
        if (code == 0) {
            response.msg = MuMuApiImpl.getApplication().getString(R.string.mumu_sdk_handle_success);
        }
        result.confirm(JsonUtils.toJson(response));
    }

    public boolean handleCommand(WebView view, String url, String qualifiedCmd,
                          String shortCmd, JsPromptResult result) {
        // Empty input, an unparsable string, a foreign scheme or a missing host all return false
        // without confirming the result.
        if (TextUtils.isEmpty(qualifiedCmd)) {
            return false;
        }
        Uri uri = Uri.parse(qualifiedCmd);
        if (uri == null) {
            return false;
        }

        if (!"mumu_sdk".equals(uri.getScheme())) {
            return false;
        }

        final String action = uri.getHost();
        if (action == null) {
            return false;
        }

        Logger.debug(new Object[]{"JsCmd:" + action});
        switch (action) {
            // Success is confirmed before navigating, so the page's prompt returns without waiting
            // for the new page.
            case "setting":
                result.confirm(successJson());
                actions.goToSettingPage();
                return true;
            case "message":
                result.confirm(successJson());
                actions.goToMessagePage();
                return true;
            case "get_cookies":
                handleGetCookies(result);
                return true;
            // The request is built from the URI. When hostPay returns false the page gets -1;
            // otherwise the result, which hostPay received, is left for it to answer.
            case "pay":
                H5PayRequest payRequest = new H5PayRequest(uri);
                if (!actions.hostPay(payRequest, result)) {
                    result.confirm(errorJson("pay"));
                }
                return true;
            case "feedback":
                // Confirmed with an empty string before opening feedback; a missing or empty
                // fb_entry falls back to a fixed default entry label.
                result.confirm("");
                String entry = uri.getQueryParameter("fb_entry");
                if (null == entry || entry.isEmpty()) {
                    entry = "SDK活动";
                }
                actions.goToFeedbackPage(entry);
                return true;
            case "get_device_info":
                // from is 1 on an x86 libc device and 2 otherwise; the answer also carries a fixed
                // version string.
                int from = X86DeviceChecker.isX86Libc() ? 1 : 2;
                                final VersionInfo versionInfo = new VersionInfo();
                                versionInfo.from = from;
                                versionInfo.version = "3.2.36";
                result.confirm(JsonUtils.toJson(versionInfo));
                return true;
            default:
                // Unknown commands are not confirmed, and false is returned.
                return false;
        }
    }
}
