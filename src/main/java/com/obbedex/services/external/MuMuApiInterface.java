/*
 * Declares the SDK surface that MuMuApi forwards to its delegate: setup switches, init, login and
 * logout, game event upload, pay, and quit or exit. It also has getters for feature switches and
 * the callback handler. Results come back through the callback interfaces passed in rather than as
 * return values. The only exceptions are clientFeature and getHandler.
 */
package com.obbedex.services.external;

import android.app.Activity;

import com.obbedex.services.external.hex.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public interface MuMuApiInterface {
    void registerLoginCallback();

    /**
     * 调试模式用来显示log信息
     */
    void setDebugMode(boolean debugMode);

    /**
     * 是否允许mumu sdk的webview预加载方案
     */
    void setAllowWebViewPreload(boolean allow);
    /**
     * 设置sdk的全局事件回调
     */
    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback);

    /**
     * 获取回调句柄
     * @return 回调句柄
     */
    CallbackManager getHandler();

    void kill();

    /**
     * 初始化SDK
     */
    void init(Activity activity, MuMuInitCallback callback);

    /**
     * 直接传参初始化SDK的方式
     */
    void init(Activity activity, String platformId, String id, boolean isLandscape, MuMuInitCallback callback);

    /**
     * 游戏中游戏数据相关上传
     * serverId，服务器id
     * roleId，角色id
     * roleLevel，角色等级
     * roleName，角色名称
     * vipLevel，vip等级
     * guildName，帮派名称（所属公会）
     * extraInfo，额外信息
     * roleRegisterInterval，角色注册时间
     * lastGameInterval，上次游戏时间
     * roleLevelUp，角色等级升级时间
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, long roleLevel, String roleName, String vipLevel, String guildName, String extraInfo, long roleRegisterInterval, long lastGameInterval, long roleLevelUp);

    /**
     * Shorter form that takes the level-up time as a string and has no level, VIP or guild fields.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, String roleName, String roleLevelUpTime, String extraInfo);

    /**
     * Map form for callers that build the event fields themselves. This interface does not fix the
     * keys.
     */
    void uploadGameEvent(Activity activity, HashMap<String, Object> params);

    void splash(Activity activity);

    /**
     * 登录
     * <p>
     * 登录必须传入登录回调接口实现类
     *
     * @param callback 用户登录成功后返回的结果
     */
    void login(Activity activity, MuMuLoginCallback callback);

    /**
     * 用户注销
     */
    void logout(Activity activity);

    /**
     * 客户端功能开关类接口
     */
    Map<String, String> clientFeature();

    /**
     * 购买商品
     *
     * @param productAmount 购买商品的数量
     */
    void pay(Activity activity, String orderId, String productId, String productName, String productPrice, String productAmount, String roleId, String serverId, String roleName, MuMuPayCallback callback);

    /**
     * SDK退出，有回调可以自由弹框
     */
    void quit(Activity activity, MuMuQuitCallback callback);

    /**
     * Takes no callback, unlike quit, so the caller gets no confirm or cancel answer.
     */
    void exit();
}
