/*
 * Holds the SDK's pending result callbacks and routes each incoming result to the matching one.
 * Login, pay, quit, privacy and verify callbacks are one-shot: each result method copies the
 * field, sets it to null, then invokes the copy, so a registered callback receives at most one
 * result and must be set again before the next request. The global event callback stays registered
 * across calls and serves both page-visibility and logout events until clearCallbacks drops it.
 * When the needed callback is absent, the result is logged as a warning and dropped.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.WebVerifyFragment.VerifyCallback;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class CallbackManager {
    private MuMuLoginCallback loginCallback = null;
    private MuMuPayCallback payCallback = null;
    private MuMuGlobalEventCallback globalEventCallback = null;
    private MuMuQuitCallback quitCallback = null;

    private WebVerifyFragment.VerifyListener verifyCallback = null;
    private VerifyCallback privacyCallback = null;

    /**
     * Resets every slot, including the persistent global event callback, so any result that
     * arrives afterwards only logs a warning until a new callback is set.
     */
    void clearCallbacks() {
        loginCallback = null;
        payCallback = null;
        globalEventCallback = null;
        quitCallback = null;
        verifyCallback = null;
        privacyCallback = null;
    }

    void setGlobalEventCallback(MuMuGlobalEventCallback callback) {
        globalEventCallback = callback;
    }

    /**
     * Overwrites any pending login callback without notifying it, so the replaced callback never
     * receives a result; the other setters behave the same way.
     */
    void setLoginCallback(MuMuLoginCallback callback) {
        loginCallback = callback;
    }


    /**
     * 登录的回调
     */
    public void onLogin(MuMuLoginInfo loginInfo){
        if (loginCallback == null) {
            Logger.logWarning("fail to call onLogin with info" + loginInfo.getCode() + loginInfo.getUid());
            return;
        }
        // The slot is cleared before the callback runs, so a callback that registers a new login
        // callback from inside onEvent keeps the new one instead of having it wiped afterwards.
        MuMuLoginCallback callbackTemp = loginCallback;
        loginCallback = null;

        //登陆成功后开始GameLogout和ScreenTimeLogout事件的计时
        UniversalSensorsDataAPI.sharedInstance().trackTimerStart("GameLogout");
        UniversalSensorsDataAPI.sharedInstance().trackTimerStart("ScreenTimeLogout");
        // The timers are already started when the caller's callback runs.
        callbackTemp.onEvent(loginInfo);
    }

    void setPayCallback(MuMuPayCallback callback) {
        payCallback = callback;
    }

    void setQuitCallback(MuMuQuitCallback callback) {
        quitCallback = callback;
    }

    public void setPrivacyCallback(VerifyCallback callback) {
        privacyCallback = callback;
    }

    public void setVerifyCallback(WebVerifyFragment.VerifyListener callback) {
        verifyCallback = callback;
    }

    /**
     * 通过回调返回是否正在显示SDK页面
     */
    public void onSdkPageShowing(boolean show) {
        if (globalEventCallback == null) {
            Logger.logWarning("fail to call onIsShowingSdkPage");
            return;
        }

        // Not cleared after the call, so repeated show and hide notifications all reach the same
        // global callback.
        globalEventCallback.isShowingSdkUI(show);
    }

    public void onPrivacyResult(boolean confirm, String result) {
        if (privacyCallback == null) {
            Logger.logWarning("fail to call onPrivacyResult:" + confirm + result);
            return;
        }

        VerifyCallback callbackTemp = privacyCallback;
        privacyCallback = null;

        // confirm picks the branch, and result is passed unchanged to onSuccess or onFailure.
        if (confirm) {
            callbackTemp.onSuccess(result);
        } else {
            callbackTemp.onFailure(result);
        }
    }

    /**
     * A non-null value means a login result is still pending; it is null before any set, after
     * onLogin consumed it, and after clearCallbacks.
     */
    public MuMuLoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * 支付的回调
     */
    public void onPay(int code) {
        if (payCallback == null) {
            Logger.logWarning("fail to call onPay with code:" + code);
            return;
        }
        MuMuPayCallback callbackTemp = payCallback;
        payCallback = null;

        callbackTemp.onFinished(code);
    }

    public void onQuit(boolean ifquit) {
        if (quitCallback == null) {
            Logger.logWarning("fail to call quit with intention:" + ifquit);
            return;
        }
        MuMuQuitCallback callbackTemp = quitCallback;
        quitCallback = null;

        // true maps to onConfirm and false to onCancel, and either way the quit callback is
        // consumed.
        if (ifquit) {
            callbackTemp.onConfirm();
        } else {
            callbackTemp.onCancel();
        }
    }

    /**
     * 通过回调返回退出登录状态码
     */
    public void onLogout(int code) {
        // Posted before the null check, so GlobalLogs.global receives the code even when no global
        // event callback is registered.
        GlobalLogs.global.post(new LoginFlow.ResultCode(code));
        if (globalEventCallback == null) {
            Logger.logWarning("fail to call Logout" + code);
            return;
        }

        globalEventCallback.onLogout(code);
    }

    public void onVerifyResult(boolean confirm, String result) {
        if (verifyCallback == null) {
            Logger.logWarning("fail to call Verify:" + confirm + result);
            return;
        }

        WebVerifyFragment.VerifyListener callbackTemp = verifyCallback;
        verifyCallback = null;

        // Unlike onPrivacyResult, a cancel drops result, because onCancel takes no argument.
        if (confirm) {
            callbackTemp.onConfirm(result);
        } else {
            callbackTemp.onCancel();
        }
    }

    /** Names the login screens use for onLogin, onQuit, onLogout and setVerifyCallback. */
    public void onLoginSuccess(MuMuLoginInfo loginInfo) {
        // Delegates unchanged, so the one-shot and warning rules of onLogin apply here, as they do
        // for the three aliases below.
        onLogin(loginInfo);
    }

    public void setExitResult(boolean quit) {
        onQuit(quit);
    }

    public void setStatus(int logoutCode) {
        onLogout(logoutCode);
    }

    public void setVerifyListener(WebVerifyFragment.VerifyListener callback) {
        setVerifyCallback(callback);
    }
}
