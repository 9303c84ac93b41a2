/*
 * The channel SDK's web bridge. WebViewEx injects it into each page once loaded; WebViewDelegate
 * joins its lines without line breaks and puts its config object in place of the template name
 * below, so: block comments only, and every statement ends with a semicolon.
 *
 * window.MumuSDKJsBridge.<method>(arg1, arg2) sends {method, arg1, arg2} as JSON through alert();
 * the native side runs the WebViewDelegate method of that name (no reply).
 * The commands with a reply go through prompt("mumu_sdk://<command>?<query>") to JsBridge, whose
 * JSON reply is returned parsed: setting, message, get_cookies, pay, feedback, get_device_info.
 */
(function (window) {
    if (window.MumuSDKJsBridge) {
        return;
    }
    var nativeAlert = window.alert;
    var nativePrompt = window.prompt;
    var config = sdk_config_template;

    function text(value) {
        return value === undefined || value === null ? "" : String(value);
    }

    function call(method, arg1, arg2) {
        nativeAlert.call(window, JSON.stringify({method: method, arg1: text(arg1), arg2: text(arg2)}));
    }

    function command(name, params) {
        var query = [];
        var key;
        if (params) {
            for (key in params) {
                if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
                    query.push(encodeURIComponent(key) + "=" + encodeURIComponent(params[key]));
                }
            }
        }
        var reply = nativePrompt.call(window, "mumu_sdk://" + name + (query.length ? "?" + query.join("&") : ""), name);
        try {
            return reply ? JSON.parse(reply) : null;
        } catch (e) {
            return reply;
        }
    }

    var bridge = {config: config, version: config.version, call: call, command: command};
    var methods = ["alert", "toast", "closeWindow", "setBackButton", "changeNavigationTitle", "jumpLink",
        "onError", "onTokenRefresh", "onUrsMobileLogin", "onMobileChanged", "onQRCodeLogin", "onPayRedirect",
        "openLinkInNativeBrowser", "onHandleUri", "onVerify", "noMoreDisplay", "userCenter",
        "jumpToMobileChangePage", "onVerifyRelatedMobile", "onMobileBindRelatedAccount", "onCopy",
        "onPayFinished", "onUserLogin", "onUserLogout"];
    var i;
    for (i = 0; i < methods.length; i++) {
        bridge[methods[i]] = (function (method) {
            return function (arg1, arg2) {
                call(method, arg1, arg2);
            };
        })(methods[i]);
    }

    bridge.goToSetting = function () {
        return command("setting");
    };
    bridge.goToMessage = function () {
        return command("message");
    };
    bridge.getCookies = function () {
        return command("get_cookies");
    };
    bridge.pay = function (params) {
        return command("pay", params);
    };
    bridge.feedback = function (entry) {
        return command("feedback", {fb_entry: entry});
    };
    bridge.getDeviceInfo = function () {
        return command("get_device_info");
    };

    window.MumuSDKJsBridge = bridge;
    if (typeof window.onMumuSDKJsBridgeReady === "function") {
        window.onMumuSDKJsBridgeReady(bridge);
    }
})(window);
