/*
 * HubApi is the contract the hub implementation fulfils. The host calls applicationAttach from
 * attachBaseContext and applicationCreate from onCreate, an order the Android lifecycle fixes.
 * After that come init with an Activity and then login, pay, logout, quit or event uploads.
 * Outcomes are reported to HubAction objects added through register, with codes from HubCode.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

import java.util.Map;

/**
 * 统一插件API简化规范
 */
@SuppressWarnings("unused")
public interface HubApi {

    /**
     * 在Application#attachBaseContext中调用该方法
     */
    void applicationAttach(Application context);

    /**
     * 在Application#onCreate中调用该方法
     */
    void applicationCreate(Application context);

    /**
     * 客户端特性导出，可见{@link HubFeature}
     */
    Map<String, String> clientFeature();

    Application getApplication();

    ApiInfo getInfo();

    /**
     * 初始化SDK
     */
    void init(Activity actor);

    @SuppressWarnings("WeakerAccess")
    boolean isPlugin();

    /**
     * 唤醒登录UI
     *
     * @param actor 登录UI依赖的Activity实例
     */
    void login(Activity actor);

    /**
     * 登出
     *
     * @param activity 登出依赖的Activity实例
     */
    void logout(Activity activity);

    /**
     * 唤醒支付UI
     *
     * @param info 支付信息
     */
    void pay(Activity actor, PayInfo info);

    /**
     * 唤醒退出UI
     *
     * @param activity 退出UI依赖的Activity实例
     */
    void quit(Activity activity);

    /**
     * 注册消息回调
     */
    void register(HubAction action);

    /**
     * 设置debug模式
     *
     * @param isDebug true为debug模式
     */
    void setDebugMode(boolean isDebug);

    /**
     * 显示splash
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    void splashCreate(Activity activity);

    /**
     * The counterpart of register. BaseSplashActivity pairs the two in onCreate and onDestroy.
     */
    void unregister(HubAction action);

    /**
     * 游戏事件及角色信息上报
     */
    void uploadGameEventInfo(Activity actor, GameEventInfo info);
}
