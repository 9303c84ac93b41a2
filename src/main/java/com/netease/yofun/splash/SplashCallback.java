/*
 * Abstract adapter over HubAction whose seven callbacks all do nothing, including onSplash. A
 * subclass overrides only the events it needs, and every other event is dropped without any
 * effect.
 */
package com.netease.yofun.splash;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * A HubAction that ignores every callback; a splash overrides only the ones it handles.
 */
public abstract class SplashCallback implements HubAction {
    @Override
    public void onInit(int code, String msg) {
    }

    @Override
    public void onLogin(int code, String msg, UserInfo userInfo) {
    }

    @Override
    public void onLogout(int code) {
    }

    @Override
    public void onPay(int code, String msg, PayInfo info) {
    }

    @Override
    public void onQuit(boolean confirmed) {
    }

    @Override
    public void onSplash() {
    }

    @Override
    public void onIsShowingSdkUi(boolean showing) {
    }
}
