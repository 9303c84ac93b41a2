/*
 * Singleton implementation of the SDK's public API, which games call to start up, log in, pay,
 * quit and report game events. Start-up runs in two stages. initSdk asks the server for the
 * privacy policy through InitTask. Only after that lookup, and any consent, does doInit set up
 * analytics, channel info, play-time tracking, heartbeat, payment and WebView warm-up, and then
 * call onSuccess. Login, pay, quit and privacy callbacks sit in the shared CallbackManager from
 * getHandler. The application field marks readiness: getApplication throws until it is set, and
 * kill clears it along with the singleton itself.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.activity.R;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.webview.WebViewPool;
import com.universal.sensorsdata.analytics.android.sdk.UNSAConfigOptions;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataDynamicSuperProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MuMuApiImpl implements MuMuApiInterface {
    /**
     * Created lazily by getInstance and set back to null by kill, so a call after kill builds a
     * fresh object with empty state.
     */
    private static MuMuApiImpl instance;
    /**
     * Shared store of callbacks. InitTask reaches it through getInstance().getHandler() to
     * register the privacy callback, and login, pay, quit and global event callbacks are stored
     * here too.
     */
    private final CallbackManager handler = new CallbackManager();
    private final AccountManager accountManager = new AccountManager();
    /**
     * Set by initSdk, doInit or setApplication and cleared by kill; getApplication, checkLogFile
     * and isNotReady all depend on it.
     */
    private Application application;
    /**
     * Created in the first doInit that gets past validation and kept across later doInit calls
     * until kill releases it.
     */
    private PlayTimeTracker sdkSession;
    /**
     * clientFeature returns this same map, so entries one caller puts are seen by every later
     * caller.
     */
    private final java.util.HashMap<String, String> clientFeatures = new java.util.HashMap<>();
    /**
     * The game's own login callback. The wrapper from registerLoginCallback forwards each event to
     * it, and it is cleared when floatingBallActivity is destroyed.
     */
    MuMuLoginCallback loginCallback;
    //调用 login 时传入的activity
    Activity floatingBallActivity;

    private MuMuApiImpl() {
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null when the package
     * is not found, when there is no meta-data bundle, or when the key is missing.
     */
    public static String getMetaDataString(Context context, String key) {
        ApplicationInfo appi;
        try {
            PackageManager pm = context.getPackageManager();
            appi = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.e(nnfe);
            return null;
        }
        if (appi.metaData == null) {
            return null;
        }
        return appi.metaData.getString(key);
    }

    @Override
    public HashMap<String, String> clientFeature() {
        return clientFeatures;
    }


    @Override
    public void exit() {

    }

    @Override
    public CallbackManager getHandler() {
        return handler;
    }

    @Override
    public void init(final Activity activity, MuMuInitCallback callback) {
        // Both values come from manifest meta-data. If either is empty, the call only logs a
        // warning and returns, and the callback is never invoked.
        final String appId = getMetaDataString(activity, "mumu.sdk.app_id");
        final String appKey = getMetaDataString(activity, "mumu.sdk.app_key");
        if (TextUtils.isEmpty(appId)) {
            Logger.w("AppId is Empty!Please check your params!");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.w("AppKey is Empty!Please check your params!");
            return;
        }
         // Manifest-driven start-up always runs in non-debug mode.
         init(activity, appId, appKey, false, callback);
    }

    @Override
    public void init(final Activity activity, final String appId, final String appKey, final boolean isDebug, final MuMuInitCallback callback) {
        // The work finishes asynchronously, so the caller learns the outcome only through
        // callback.
        initSdk(activity, appId, appKey, isDebug, callback);
    }

    /**
     * MultiLaunchActivity starts only once the upgrade check answers with its config.
     */
    private void openMultiLaunch(Activity activity) {
        AppUpgrader.controller.checkUpgrade(activity, new AppUpgrader.UpgradeInfoCallback() {
            @Override
            public void onUpgradeInfo(UpgradeEnvelope config) {
                MultiLaunchActivity.startWithData(activity, config);
            }
        });
    }

    /**
     * Starts the analytics library and registers two sets of properties: static ones built once
     * here and dynamic ones rebuilt for each event.
     */
    private void initAnalytics(Activity activity,String channel, String appId) {
        String SERVER_URL = "https://analytics.example/sa?project=production";
        UNSAConfigOptions sensorsDataAnalyticsConfigOptions = new UNSAConfigOptions(SERVER_URL);
        sensorsDataAnalyticsConfigOptions.enableLog(false);
        sensorsDataAnalyticsConfigOptions.enableTrackAppCrash().enableJavaScriptBridge(true);
        sensorsDataAnalyticsConfigOptions.enableJavaScriptBridge(true);
        UniversalSensorsDataAPI.startWithConfigOptions(activity, sensorsDataAnalyticsConfigOptions);
        UniversalSensorsDataAPI.sharedInstance(activity).trackFragmentAppViewScreen();
        JSONObject properties = new JSONObject();
        try {
            if(!TextUtils.isEmpty(channel)){
                properties.put("sub_channel", channel);
            }
            if(!TextUtils.isEmpty(appId)){
                properties.put("app_id", appId);
            }
            properties.put("current_mumu_sdk_version", "3.2.36");
            properties.put("mumu_sdk_code", 741);
            // SystemProperties is reached by reflection. Every lookup and put sits in one try, so
            // a failure keeps the keys added so far and drops the rest. For example, if loadClass
            // throws, sub_channel, app_id and the SDK version keys are still registered, but
            // is_emulator_running is not.
            Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method mtd = clazz.getMethod("get", String.class);
            Object playerUuid = mtd.invoke(clazz, "nemud.player_uuid");
            Object playerChannel = mtd.invoke(clazz, "nemud.player_channel");
            Object playerEngine = mtd.invoke(clazz, "nemud.player_engine");
            Object playerVersion = mtd.invoke(clazz, "nemud.player_version");
            // is_emulator_running is true only when the player uuid property is a non-empty
            // string. The other three properties are each added only when non-empty.
            if (playerUuid instanceof String && !TextUtils.isEmpty((String) playerUuid)) {
                properties.put("player_uuid", (String) playerUuid);
                properties.put("is_emulator_running", true);
            } else {
                properties.put("is_emulator_running", false);
            }

            if (playerChannel instanceof String && !TextUtils.isEmpty((String) playerChannel)) {
                properties.put("player_channel", (String) playerChannel);
            }
            if (playerEngine instanceof String && !TextUtils.isEmpty((String) playerEngine)) {
                properties.put("player_engine", (String) playerEngine);
            }
            if (playerVersion instanceof String && !TextUtils.isEmpty((String) playerVersion)) {
                properties.put("player_version", (String) playerVersion);
            }
        } catch (Throwable ignored) {
        }
        UniversalSensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        // Queried per event, so the user, VIP, device and game ids reflect whoever is logged in at
        // that moment rather than at init.
        UniversalSensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new UniversalSensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject dynamicSuperProperties = new JSONObject();
                try {
                    UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUid());
                    if (userProfile != null && userProfile.getVipInfo() != null) {
                        dynamicSuperProperties.put("vip_level", userProfile.getVipInfo().getLevel());
                    }
                    if (userProfile != null) {
                        dynamicSuperProperties.put("current_user_id", userProfile.getUid());
                    }
                    if(!TextUtils.isEmpty(UserManager.getInstance().getDeviceId())){
                        dynamicSuperProperties.put("mumu_device_id", UserManager.getInstance().getDeviceId());
                    }
                    if(UserManager.getInstance().getAccountResult() != null){
                        if(!TextUtils.isEmpty(UserManager.getInstance().getAccountResult().getGameUid())){
                            dynamicSuperProperties.put("game_user_id", UserManager.getInstance().getAccountResult().getGameUid());
                        }
                    }
                    return dynamicSuperProperties;
                } catch (Exception e) {
                    Logger.e(e);
                    // Any exception yields null after logging, instead of a partly filled object.
                    return null;
                }
            }
        });
        // Tracked once per call, after both property sets are registered.
        UniversalSensorsDataAPI.sharedInstance().track("GameLaunch");
    }
    /**
     * 初始化
     */
    private void initSdk(final Activity activity, final String appId, final String appKey, final boolean isDebug, final MuMuInitCallback callback) {
        // Set here first because doInit calls checkLogFile, which calls getApplication, and that
        // throws while application is null.
        application = activity.getApplication();
        UserManager.init(isDebug, appId, appKey);
        // The real channel is not read yet. doInit repeats this report with the manifest channel
        // and the last flag false.
        AnalyticsEvents.openPage(appId, "appChannel", isDebug, true);
        //先检测隐私协议变更,处理完毕后再执行后续初始化流程
        SdkApiClient.getInstance().fetchVersionInfo(new InitTask(this,activity,callback,activity,appId,appKey,isDebug));
    }

    /**
     * Keeps the first application it is given, so a later call is ignored unless kill has cleared
     * the field. Calling getInstance here also creates the singleton if needed.
     */
    public static void setApplication(Application application) {
        Logger.d("MuMuApiImpl", "setApplication: application = " + application);
        if (MuMuApiImpl.getInstance().application == null) {
            MuMuApiImpl.getInstance().application = application;
        }
    }

    /**
     * Second stage of start-up, called by InitTask or PrivacyCallback after the privacy check.
     * Log-file check and analytics start run first, even when the ids or channel are then
     * rejected.
     */
    final void doInit(Activity activity, String appId, String appKey, boolean isDebug, MuMuInitCallback callback) {
        checkLogFile();
        String channel = ChannelHelper.getChannel(activity);
        initAnalytics(activity,channel,appId);
        // This early return, and the one for an empty channel, skip onSuccess, so the game's
        // callback hears nothing.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.w("AppId or AppKey is Empty!Please check your params!");
            return;
        }
        final String channelId = ChannelHelper.getChannel(activity);
        if (TextUtils.isEmpty(channelId)) {
            Logger.w("AppChannel is Empty!Please check your params!");
            return;
        }
        Logger.d("tag: 7943e45e950c7e80f7fed68aca64e3de4da99058");
        application = activity.getApplication();
        UserManager.init(isDebug, appId, appKey);
        // Passes the app id with two channels: the one held by UserManager after its init, and the
        // one read from the manifest.
        SdkApiClient.getInstance().setChannelInfo(appId, UserManager.getInstance().getChannelId(), channelId);
        AnalyticsEvents.openPage(appId, channelId, isDebug, false);
        AnalyticsEvents.reportInitSdk();
        // Guarded so a repeated doInit keeps the existing tracker instead of replacing it.
        if (sdkSession == null) {
            sdkSession = new PlayTimeTracker(activity, appId);
        }

        ScreenTimeController.INSTANCE.start(appId, activity);
        
        // 初始化心跳管理器
        HeartBeatManager.INSTANCE.attach(activity);
        
        ShareLoginStore.instance.init(activity);
        //初始化支付模块
        AppConfig appConfig = new AppConfig();
        // An SdkEnvironment override for the pay host wins. Otherwise debug picks the test host
        // and release picks the production host.
        appConfig.setHost(SdkEnvironment.get(SdkEnvironment.KEY_PAY_HOST, isDebug ? "pay-test.example" : "pay.example"));
        appConfig.setAppId(appId);
        appConfig.setAppKey(appKey);
        appConfig.setAppChannel(channelId);
        appConfig.setSdkVersion("1.0");
        // The init result is ignored, so payment setup does not hold up or fail start-up.
        PayManager.getInstance().init(activity, appConfig, new InitCallback() {
            @Override
            public void onInitResult(int index, String msg, PayChannel[] payChannels) {

            }
        });
        openMultiLaunch(activity);
        // Reported to the game after payment init and the upgrade check are issued, but before
        // base URL setup and WebView warm-up.
        callback.onSuccess();
        MumuUtils.initBaseUrl();
        String entryUrl = LoginCache.getEntryUrl();
        // Warm-up uses the application context and the entry URL held in LoginCache.
        WebViewManager.getInstance().warmUp(activity.getApplicationContext(), entryUrl);
    }

    /**
     * Throws IllegalAccessError while application is unset: before init or setApplication, and
     * again after kill.
     */
    public static Application getApplication() {
        final Application app = MuMuApiImpl.getInstance().application;
        if (app == null) {
            throw new IllegalAccessError("please call this function after init");
        }
        return app;
    }

    /**
     * Lazily creates the singleton with a second null check inside the class lock.
     */
    public static MuMuApiImpl getInstance() {
        if (instance == null) {
            synchronized (MuMuApiImpl.class) {
                if (instance == null) {
                    instance = new MuMuApiImpl();
                }
            }
        }
        return instance;
    }
    /**
     * After kill this returns the new instance's fresh, empty AccountManager.
     */
    public static AccountManager getAccountManager() {
        return getInstance().accountManager;
    }

    /**
     * Turns logging on when a .mumulog file exists at the path built from
     * CacheDirs.getExternalDir. Its absence never turns logging off. This requires application to
     * be set, because getApplication throws otherwise.
     */
    private void checkLogFile() {
        String extPath = SecureCacheCodec.CacheDirs.getExternalDir(getApplication()) + ".mumulog";
        File file = new File(extPath);
        boolean exists = file.exists();
        Logger.d("MuMuApiImpl", "check", extPath, exists);
        if (exists) {
            Logger.setEnabled(true);
        }
    }

    public PlayTimeTracker getSdkSession() {
        return sdkSession;
    }

    /**
     * Writes each cookie for url into the WebView cookie store and persists it. API 21 and later
     * use flush, and older versions use CookieSyncManager.sync, which is why createInstance runs
     * first. A null or empty list only persists what is already stored.
     */
    public void syncCookies(Context context, String url, ArrayList<String> cookies) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null && cookies.size() > 0) {
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
        }
        cookieManager.getCookie(url);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * True until application is set, and again after kill clears it.
     */
    public boolean isNotReady() {
        return application == null || instance == null;
    }


    @Override
    public void kill() {
        // Tears down what doInit and login started, then drops application and the singleton so
        // the next getInstance starts from scratch.
        Logger.d("MuMuApiImpl", "kill: ");
        PayManager.getInstance().release();
        // A NoClassDefFoundError from this release call is swallowed so the rest of the teardown
        // still runs.
        try {
            R.release();
        } catch (NoClassDefFoundError ignored) {

        }
        getHandler().clearCallbacks();
        AnalyticsEvents.reset();
        //清除登录记录
        ScreenTimeController.INSTANCE.stop();
        
        // 停止心跳管理
        HeartBeatManager.INSTANCE.destroy(false);
        
        if(sdkSession != null){
            sdkSession.release();
        }
        sdkSession = null;
        application = null;
        instance = null;
    }


    @Override
    public void setDebugMode(final boolean isDebug) {
        // Logging, payment debug and analytics all follow isDebug together.
        Logger.setEnabled(isDebug);
        PayManager.getInstance().setDebug(isDebug);
        AnalyticsEvents.setEnabled(isDebug);
        // Runs after setEnabled, so once the application is set an existing .mumulog file turns
        // logging back on even when isDebug is false.
        if (application != null) {
            checkLogFile();
        }
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback globalEventCallback) {
        getHandler().setGlobalEventCallback(globalEventCallback);
    }

    @Override
    public void splash(Activity activity) {
        final Activity activity1 = activity;
        // Full-screen white splash that the user cannot cancel. A 3000 ms timer closes it, and the
        // 1000 ms tick does nothing.
        Dialog  dialog = new Dialog(activity, com.obbedex.services.R.style.MuMuSdkSplashDialog);
        dialog.setContentView(com.obbedex.services.R.layout.mumu_sdk_splash_view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Skipped while the activity is finishing, so dismiss is not called on a window
                // that is going away.
                if (!activity1.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    @Override
    public void login(final Activity activity, MuMuLoginCallback callback) {

        Logger.d("[app --> sdk] login");
        //立即记录下当前的activity
        floatingBallActivity = activity;
        // Kept here and reached only through the wrapper that registerLoginCallback installs
        // below.
        loginCallback = callback;
        accountManager.bindActivity(activity);
        // Each login call registers another listener, and each listener reacts only to the
        // activity currently held in floatingBallActivity.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Preloads the WebView pool every time the login activity returns to the
                // foreground.
                if (activity == floatingBallActivity) {
                    WebViewPool.preloadUrl(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // When the login activity is destroyed, the references to it and to the game's
                // login callback are dropped and all pooled WebViews are released. Later login
                // events then reach no game callback until login runs again.
                if (activity == floatingBallActivity) {
                    accountManager.unbindActivity(activity);
                    floatingBallActivity = null;
                    loginCallback = null;
                    WebViewPool.releaseAll();
                }
            }
        });
        // Registered before the flow starts, so results the flow delivers go through the wrapper.
        registerLoginCallback();
        LoginFlow.login2(activity);
        AnalyticsEvents.trackEvent("login_request");
    }

    @Override
    public void registerLoginCallback() {
        // Without a bound activity no wrapper is installed, because the floating ball needs that
        // activity.
        if (floatingBallActivity == null) {
            Logger.w("MuMuApiImpl", "mFloatingBallActivity is null,please check");
            return;
        }
        getHandler().setLoginCallback(new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo muMuLoginInfo) {
                // Checked again at delivery, since the activity may have been destroyed after
                // registration. In that case the event is dropped and the game is not told.
                if (floatingBallActivity == null) {
                    Logger.w("MuMuApiImpl", "mFloatingBallActivity is null,please check..");
                    return;
                }
                if (loginCallback != null) {
                    loginCallback.onEvent(muMuLoginInfo);
                }
                // Code 0 counts as success: it starts screen time, the heartbeat with uid and
                // token, the floating ball and its user-info fetch, and reports login_success. Any
                // other code, or null info, hides the ball.
                if (muMuLoginInfo != null && muMuLoginInfo.getCode() == 0) {
                    // 记录登录信息
                    ScreenTimeController.INSTANCE.onLogin(muMuLoginInfo);
                    
                    // 启动心跳管理
                    HeartBeatManager.INSTANCE.start(muMuLoginInfo.getUid(), muMuLoginInfo.getGameUserToken());

                    FloatingBallManager.getInstance().showBall(floatingBallActivity);
                    FloatingBallManager.getInstance().fetchUserInfo(floatingBallActivity);
                    AnalyticsEvents.reportAccountEvent(muMuLoginInfo.getUid(), "login_success");
                } else {
                    Logger.d("handleLogin onEvent:fail");
                    FloatingBallManager.getInstance().hideBall();
                }
            }
        });
    }

    /**
     * Marks the stored account as logged out but keeps it saved, and closes the H5 launch screen.
     * It then passes eventType to the handler's onLogout and clears the analytics account,
     * screen-time session and heartbeat.
     */
    public void performLogout(Activity activity, int eventType) {
        LoginResult acc = UserManager.getInstance().getAccountResult();
        if (acc != null) {
            acc.setLogin(false);
            UserManager.getInstance().saveAccount(acc);
        }
        FloatingBallManager.getInstance().hideBall();
        ActivityCollector.finishActivityByName(H5LaunchActivity.class.getName());
        getInstance().getHandler().onLogout(eventType);
        AnalyticsEvents.clearAccount();
        // 清除登录记录
        ScreenTimeController.INSTANCE.clearSession();
        // 停止心跳管理
        HeartBeatManager.INSTANCE.destroy(false);
    }


    @Override
    public void logout(Activity activity) {
        // A logout through the public API passes event type 201 on to onLogout.
        performLogout(activity, 201);
    }

    @Override
    public void pay(Activity activity, String outOrderId, String productId, String productName, String productDesc,
                    String callbackInfo, String notifyUrl, String roleId, String roleName, MuMuPayCallback payCallback) {
        Logger.d(String.format("[app --> sdk] pay : " +
                "appOrderId: [%s] productId: [%s] productName: [%s] " +
                "price: [%s] callbackUrl: [%s] customData: [%s] " +
                "serverId: [%s] roleId: [%s]", outOrderId, productId, productName, productDesc, callbackInfo, notifyUrl, roleId, roleName));
        // Stored on the shared handler before the payment screen is launched.
        getHandler().setPayCallback(payCallback);
        LaunchActivity.startPayment(activity, outOrderId, productId, productName, productDesc, callbackInfo, notifyUrl, roleId, roleName, 1);
        // The payment request is reported with the currency fixed to CNY.
        AnalyticsEvents.reportPaymentRequest(productDesc, "CNY", outOrderId, productId, productName, roleId, roleName);
    }

    @Override
    public void quit(Activity activity, final MuMuQuitCallback callback) {
        Logger.d("[app --> sdk] quit");
        // Cancelling forwards directly. Confirming first hides the ball, stops screen time,
        // destroys the heartbeat with true (logout and kill pass false) and clears the account
        // manager, then forwards.
        getHandler().setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onConfirm() {
                FloatingBallManager.getInstance().hideBall();
                // 清除登录记录
                ScreenTimeController.INSTANCE.stop();
                // 停止心跳管理
                HeartBeatManager.INSTANCE.destroy(true);
                accountManager.clear();
                callback.onConfirm();
            }
        });
        // Launched only after the wrapper is stored on the handler.
        LaunchActivity.startExit(activity);
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        WebViewPool.setAllowPreload(allow);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String roleId, String serverId, long level, String reserved0, String reserved1, String reserved2, String reserved3, long reservedInt0, long reservedInt1, long reservedInt2) {
        // Each uploadGameEvent overload returns silently when no account result is held, so events
        // sent before login are dropped.
        final LoginResult accountResult = UserManager.getInstance().getAccountResult();
        if (accountResult == null) {
            return;
        }
        // The game user id is sent as text through String.valueOf.
        AnalyticsEvents.reportRoleEvent(gameEventType, String.valueOf(accountResult.getGameUid()), roleId, serverId, level,
                reserved0, reserved1, reserved2, reserved3, reservedInt0, reservedInt1, reservedInt2);
        Logger.d("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String roleId, String serverId, String reserved0, String reserved1, String reserved2) {
        final LoginResult accountResult = UserManager.getInstance().getAccountResult();
        if (accountResult == null) {
            return;
        }
        AnalyticsEvents.reportRoleState(gameEventType, String.valueOf(accountResult.getGameUid()), roleId, serverId, reserved0, reserved1, reserved2);
        Logger.d("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> params) {
        final LoginResult accountResult = UserManager.getInstance().getAccountResult();
        if (accountResult == null) {
            return;
        }
        // Adds account_id to the caller's own map before reporting, so the map passed in is
        // changed.
        params.put("account_id", String.valueOf(accountResult.getGameUid()));
        AnalyticsEvents.reportJsonEvent(params);
        Logger.d("[app <-- sdk] uploadGameEvent success");
    }
}
