/*
 * Declares the native actions a web page can trigger through the script bridge. It also defines
 * the host names, scheme, bridge object name and asset path that are used to route calls and
 * inject the bridge script. Most methods take string varargs passed up from the page.
 */
package com.obbedex.services.view.webview;

import android.webkit.JsPromptResult;

import com.obbedex.services.external.hex.H5PayRequest;

public interface JsBridgeApi {
    String HOST_GET_UN_KNOW = "";
    String HOST_FEEDBACK = "feedback";
    String HOST_SETTING = "setting";
    String HOST_MESSAGE = "message";
    String HOST_GET_DEVICE_INFO = "get_device_info";
    String HOST_PAY = "pay";
    String HOST_GET_COOKIES = "get_cookies";

    String SCHEME = "mumu_sdk";
    String MuMuSDKJsBridge = "MumuSDKJsBridge";
    String JSBridgeFile = "mumu_sdk_webview_js/mumu_sdk_bridge.js";

    void goToFeedbackPage(String param);

    void onPayFinished(String... args);

    void onUserLogin(String... args);
    void onUserLogout(String... args);

    /**
     * 关闭当前Webview
     */
    void closeWindow(String... args);

    void setBackButton(String... args);

    void changeNavigationTitle(String... args);

    void alert(String... args);

    void jumpLink(String... args);

    void onError(String... args);

    void onTokenRefresh(String... args);

    void onUrsMobileLogin(String... args);

    void onMobileChanged(String... arg);

    /**
     * 打开网站登录
     */

    void onQRCodeLogin(String... args);

    /**
     * 执行相应操作 - 关闭或重定向
     */

    void onPayRedirect(String... args);

    /**
     * 打开默认浏览器
     */
    void openLinkInNativeBrowser(String... args);

    void onHandleUri(String... args);

    void onVerify(String... args);

    void noMoreDisplay(String... args);

    void userCenter(String... args);

    void jumpToMobileChangePage(String... args);

    void onVerifyRelatedMobile(String... args);

    void onMobileBindRelatedAccount(String... args);

    void toast(String ...args);

    void goToMessagePage();

    void goToSettingPage();

    /**
     * Unlike the void actions, this one reports through the JsPromptResult and returns whether the
     * request was handled.
     */
    boolean hostPay(H5PayRequest params, JsPromptResult result);

    void onCopy(String... args);
}
