/*
 * Game-facing facade over SDKManager: a lazily created singleton whose methods each forward their
 * arguments to the one SDKManager instance fetched in the constructor. The calls cover Application
 * startup hooks, account and payment actions, role reporting, Activity lifecycle relays and ad
 * factories. Results reach the game either as return values, such as the exit-view flags and the
 * ad objects, or through the QxSDKListener handed to init. The payment and role methods log the
 * passed object with toString before forwarding.
 */
package com.evvanor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.evvanor.common.feature.QxAdInfo;
import com.evvanor.common.feature.QxAdListener;
import com.evvanor.common.feature.QxAdRewardVideoListener;
import com.evvanor.common.feature.QxBannerStyle;
import com.evvanor.common.feature.QxBannerView;
import com.evvanor.common.feature.QxInterstitialAd;
import com.evvanor.common.feature.QxRewardVideoAd;
import com.evvanor.common.feature.QxSplashAd;
import com.evvanor.common.feature.QxSplashExListener;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;

public class QxSDK {

    /**
     * Static, but assigned only in the private constructor, so it is set once getInstance has
     * created the first instance; every method here dereferences it.
     */
    private static SDKManager sdkManger;
    private static QxSDK instance;

    /**
     * Synchronized so concurrent first calls create only one instance and therefore fetch
     * SDKManager only once.
     */
    public static synchronized QxSDK getInstance() {
        if (instance == null) {
            instance = new QxSDK();
        }
        return instance;
    }

    private QxSDK() {
        sdkManger = SDKManager.getInstance();
    }

    //=====================我是分割线=============
    //          sdk入口和出口API
    //=====================我是分割线=============

    public void applicationOnCreate(Application application) {
        sdkManger.applicationOnCreate(application);
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        sdkManger.attachBaseContext(application, base);
    }
    /**
     * 防沉迷,是否展示用户协议
     *
     * @param context  请务必传入Activity
     */
    public void userAgreement(final Activity context, Callback1 listener) {
        sdkManger.userAgreement(context, listener);
    }
    /**
     * SDK初始化(必须执行)
     */
    public void init(final Activity activity, final QxInitParams param, final QxSDKListener listener) {
        // The listener given here is the QxSDKListener whose methods report init, login, pay,
        // logout and exit results; the fourth SDKManager argument is always null from this entry
        // point.
        sdkManger.init(activity, param, listener, null);
    }

    /**
     * 登录（必须执行）
     */
    public void login(Activity activity) {
        sdkManger.login(activity);
    }

    /**
     * 注销
     */
    public void logout(Activity activity) {
        LoggerUtil.d("---退出账号登陆---");
        sdkManger.logout(activity);
    }

    /**
     * 支付
     */
    public void pay(Activity activity, QxOrder order) {
        // order.toString() runs before forwarding, so a null order throws NullPointerException
        // here and SDKManager.pay is never reached.
        LoggerUtil.d("QxOrder:" + order.toString());
        sdkManger.pay(activity, order);
    }

    /**
     * 展示渠道退出界面
     */
    public boolean showExitView(Activity activity) {
        return sdkManger.showExitView(activity);
    }

    /**
     * @return 是否有退出界面
     */
    public boolean hasExitView() {
        return sdkManger.hasExitView();
    }

    /**
     * 弹出隐私协议
     */
    public void showPrivacy(Activity activity, Callback1 callback) {
        sdkManger.showPrivacy(activity, callback);
    }

    /**
     * 角色登录(上报)
     */
    public void roleLogin(Activity activity, QxRoleData roleData) {
        // Role login is reported through SDKManager.submitGameData; a null roleData throws
        // NullPointerException in the log line before anything is forwarded.
        LoggerUtil.d("角色登录:" + roleData.toString());
        sdkManger.submitGameData(activity, roleData);
    }

    /**
     * 角色创建
     */
    public void roleCreate(Activity activity, QxRoleData roleData) {
        // Same null rule as roleLogin: the log line dereferences roleData before forwarding.
        LoggerUtil.d("角色创建:" + roleData.toString());
        sdkManger.roleCreate(activity, roleData);
    }

    /**
     * 角色升级
     */
    public void roleLevelUp(Activity activity, QxRoleData roleData) {
        LoggerUtil.d("角色升级:" + roleData.toString());
        sdkManger.roleLevelUp(activity, roleData);
    }

    //=====================我是分割线=============
    //          sdk 生命周期（必须接）
    //=====================我是分割线=============

    /**
     * 请务必在游戏主Activity的优先级高的生命周期里完成以下调用
     * 例如： onStart 比 onResume优先级高
     */
    public void onRestart(Activity activity) {
        // Each lifecycle relay passes its arguments on unchanged, so the game must call each one
        // from the matching callback of its main Activity.
        sdkManger.onRestart(activity);
    }

    public void onStart(Activity activity) {
        sdkManger.onStart(activity);
    }

    public void onPause(Activity activity) {
        sdkManger.onPause(activity);
    }

    public void onResume(Activity activity) {
        sdkManger.onResume(activity);
    }

    public void onStop(Activity activity) {
        sdkManger.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkManger.onDestroy(activity);
    }

    public void onNewIntent(Intent newIntent) {
        // Unlike the relays above, this one and the three that follow pass no Activity to
        // SDKManager.
        sdkManger.onNewIntent(newIntent);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkManger.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkManger.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkManger.onConfigurationChanged(newConfig);
    }

    //=====================我是分割线=============
    //          广告API
    //=====================我是分割线=============

    public QxRewardVideoAd CreateRewardVideoAd(Activity activity, QxAdRewardVideoListener listener) {
        // Convenience overload that substitutes a freshly constructed default QxAdInfo for callers
        // with no ad parameters.
        return sdkManger.CreateRewardVideoAd(activity, new QxAdInfo(), listener);
    }

    public QxRewardVideoAd CreateRewardVideoAd(Activity activity, QxAdInfo adInfo, QxAdRewardVideoListener listener) {
        return sdkManger.CreateRewardVideoAd(activity, adInfo, listener);
    }

    public QxBannerView CreateBannerAd(Activity activity, QxAdInfo adInfo, QxBannerStyle bannerStyle, FrameLayout adLayout, QxAdListener listener) {
        // Passes the caller's container and style through unchanged; the returned view object
        // comes straight from SDKManager.
        return sdkManger.CreateBannerAd(activity, adInfo, bannerStyle, adLayout, listener);
    }

    public QxInterstitialAd CreateInterstitialAd(Activity activity, QxAdInfo adInfo, QxAdListener listener) {
        return sdkManger.CreateInterstitialAd(activity, adInfo, listener);
    }

    public QxSplashAd CreateSplashAd(Activity activity, FrameLayout splashlayout, QxSplashExListener listener) {
        // Splash ads take no QxAdInfo, unlike the other factories, and report through the extended
        // splash listener.
        return sdkManger.CreateSplashAd(activity, splashlayout, listener);
    }


    //=====================我是分割线=============
    //          SDK 回调（必须有）
    //=====================我是分割线=============
    public interface QxSDKListener {

        /**
         * 初始化成功
         */
        void onInitSuccess();

        /**
         * 初始化失败
         */
        void onInitFailed(int code, String message);

        /**
         * 登录成功回调函数
         */
        void onLoginSuccess(QxUser user);

        /**
         * 登录失败回调函数
         */
        void onLoginFailed(int code, String message);

        /**
         * 支付成功回调函数
         */
        void onPaySuccess(QxOrder order);

        /**
         * 支付失败回调函数
         */
        void onPayFailed(int code, String message);

        /**
         * 注销回调函数
         */
        void onLogout();

        /**
         * 退出回调函数
         */
        void onExitSuccess();
    }
}
