/*
 * Api is a singleton facade over HubApi. Every interface method passes its arguments unchanged to
 * one HubApiImpl, which is created when the class loads. getInstance creates the Api wrapper
 * itself lazily, on first call. displayChannelLogo is the only method that is not forwarded: it
 * chooses one of the SplashLauncher display modes directly. Because the delegate is static, any
 * Api object shares the same HubApiImpl.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.hub.HubApiImpl;
import com.netease.yofun.splash.SplashLauncher;

import java.util.Map;

/**
 * 统一插件API，调用转发给内部的HubApi实现
 */
@SuppressWarnings("unused")
public final class Api implements HubApi {

    /**
     * 版本号信息
     */
    public final static String VERSION = "2.0.0.2025030509(10) #37de4db";

    /**
     * The delegate is created during class initialization, before any getInstance call. Any Api
     * instance forwards to this one object.
     */
    private final static HubApi instance = new HubApiImpl();

    /**
     * @return 导出实例，单例
     */
    public static Api getInstance() {
        // The unlocked check skips synchronization once the wrapper exists. The second check
        // inside the lock covers two threads that both saw null, so only the first one to enter
        // assigns a new Api.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (Api.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new Api();
            return sInstance;
        }
    }

    @Override
    public void applicationAttach(Application context) {
        instance.applicationAttach(context);
    }

    @Override
    public void applicationCreate(Application application) {
        instance.applicationCreate(application);
    }

    @Override
    public Map<String, String> clientFeature() {
        return instance.clientFeature();
    }

    /**
     * 显示渠道logo
     *
     * @param activity 用于显示logo的Activity
     * @param channel  显示方式，1为对话框模式，2为窗口模式，其它值为标准模式
     * @param onFinish splash结束后的回调，onFinish为空不执行回调
     */
    public void displayChannelLogo(Activity activity, int channel, Runnable onFinish) {
        // Case 0 falls into default. So any value other than 1 or 2, for example 5 or -1, shows
        // the overlay splash. Channel 2 shows a separate window.
        switch (channel) {
            case 0:
            default:
                SplashLauncher.showSplash(activity, onFinish);
                break;
            case 1:
                SplashLauncher.showDialogSplash(activity, onFinish);
                break;
            case 2:
                SplashLauncher.showWindowSplash(activity, onFinish);
                break;
        }
    }

    @Override
    public Application getApplication() {
        return instance.getApplication();
    }

    @Override
    public ApiInfo getInfo() {
        return instance.getInfo();
    }

    @Override
    public void init(Activity actor) {
        instance.init(actor);
    }

    @Override
    public boolean isPlugin() {
        return instance.isPlugin();
    }

    @Override
    public void login(Activity activity) {
        instance.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        instance.logout(activity);
    }

    @Override
    public void pay(Activity activity, PayInfo info) {
        instance.pay(activity, info);
    }

    @Override
    public void quit(Activity activity) {
        instance.quit(activity);
    }

    @Override
    public void register(HubAction hubAction) {
        instance.register(hubAction);
    }

    @Override
    public void setDebugMode(boolean debug) {
        instance.setDebugMode(debug);
    }

    @Override
    @Deprecated
    public void splashCreate(Activity activity) {
        // The method is deprecated but still forwarded; BaseSplashActivity calls it from onCreate.
        instance.splashCreate(activity);
    }

    @Override
    public void unregister(HubAction hubAction) {
        instance.unregister(hubAction);
    }

    @Override
    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        instance.uploadGameEventInfo(activity, info);
    }

    /**
     * Stays null until the first getInstance call, and is assigned there only once.
     */
    private static Api sInstance;
}
