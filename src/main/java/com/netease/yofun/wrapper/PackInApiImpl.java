/*
 * Connects the hub's HubApi calls to the MuMu SDK. It initializes MuMu with an app id and key read
 * from the "netease_yofun_s_config" shared preferences, forwards login, pay, quit, logout and
 * game-event calls to MuMuApi, and maps MuMu result codes to hub codes. Each result reaches every
 * registered HubAction through the on* methods, which this class also implements as dispatchers.
 * mReady is set only by a successful innerInit and gates login and pay. The server and role ids
 * saved by uploadGameEventInfo are later passed to MuMu pay, which runs only after the hub server
 * has created the order.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * @hide
 */
public class PackInApiImpl implements HubApi, HubAction {

    /**
     * Ignores every init result, so re-initializations started by the lifecycle adapter change
     * neither mReady nor any listener.
     */
    public static class MuMuInitCallbackAdapter implements MuMuInitCallback {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onPrivacyResult(boolean value) {

        }
    }

    /**
     * Registered by splashCreate. For every created activity outside the skipped packages, it
     * calls MuMu init again with the stored app id and key.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // An activity that is already finishing triggers no init.
            if (activity.isFinishing()) {
                return;
            }
            String className = activity.getClass().getName();
            // Activities from the plugin, Alipay and MuMu service packages are skipped, so opening
            // those screens does not start another init.
            if (TextUtils.isEmpty(className) || className.startsWith("com.netease.yofun.plugin") || className.startsWith("com.alipay.sdk.app") || className.startsWith("com.obbedex.services")) {
                return;
            }
            // Uses the same preference file and keys as innerInit, and a missing key yields an
            // empty string.
            SharedPreferences preferences = activity.getSharedPreferences("netease_yofun_s_config", Activity.MODE_PRIVATE);

            String appId = preferences.getString("netease_yofun_s_app_id", "");
            String appKey = preferences.getString("netease_yofun_s_app_key", "");
            MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
            MuMuApi.getInstance().init(activity, appId, appKey, BuildConfig.BUILD_WITH_TEST_SERVER, new MuMuInitCallbackAdapter());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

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

        }
    }


    /**
     * mumu init 是否已成功
     */
    private volatile boolean mReady = false;
    // The role last reported by the game (uploadGameEventInfo); a MuMu pay needs its server and role ids.
    private String mServerId = "", mRoleId = "";

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void applicationAttach(Application application) {
        Lgs.v("applicationAttach", application);

    }

    @Override
    public void applicationCreate(Application application) {
        Lgs.d("applicationCreate", application);

    }

    /**
     * afterInit runs only on init success. It posts onSplash to the activity's main looper one
     * second later and skips it if the activity is finishing by then. On failure onSplash never
     * fires.
     */
    @Override
    public void splashCreate(final Activity activity) {
        innerInit(activity, new Runnable() {
            @Override
            public void run() {
                new Handler(activity.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    onSplash();
                                }
                            }
                        }, 1 * 1000L);
            }
        });
        // Unregistering first keeps a single registration of mLife when splashCreate runs more
        // than once.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLife);
        activity.getApplication().registerActivityLifecycleCallbacks(mLife);
    }

    @Override
    public void init(Activity activity) {
        innerInit(activity, null);
    }

    /**
     * Sets the channel key before init and installs the global event callback right after the init
     * call, without waiting for its result. afterInit may be null, as it is from init.
     */
    private void innerInit(final Activity activity, final Runnable afterInit) {
        Lgs.d("innerInit", activity);

        SharedPreferences preferences = activity.getSharedPreferences("netease_yofun_s_config", Activity.MODE_PRIVATE);
        String appId = preferences.getString("netease_yofun_s_app_id", "");
        final String appKey = preferences.getString("netease_yofun_s_app_key", "");
        MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
        MuMuApi.getInstance().init(activity, appId, appKey, BuildConfig.BUILD_WITH_TEST_SERVER, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                // mReady is set before listeners hear onInit, so a listener that calls login or
                // pay from onInit passes the readiness check.
                mReady = true;
                PackInApiImpl.this.onInit(0, "");
                if (afterInit != null) {
                    afterInit.run();
                }
            }

            @Override
            public void onFailed() {
                mReady = false;
                // A failed init is reported as 9101 with an empty message, and afterInit is not
                // run.
                PackInApiImpl.this.onInit(9101, "");
            }

            @Override
            public void onPrivacyResult(boolean result) {
                // Declining the privacy prompt counts as a confirmed quit. Listeners get
                // onQuit(true) before MuMu exits.
                if (!result) {
                    onQuit(true);
                    MuMuApi.getInstance().setMuMuGlobalEventCallback(null);//退出前请务必设置为空
                    MuMuApi.getInstance().exit();
                }
            }
        });
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                // MuMu logout codes are mapped before dispatch. For example, 203 becomes 9153 and
                // an unlisted code becomes 9150.
                PackInApiImpl.this.onLogout(convertLogoutCode(code));
            }

            @Override
            public void isShowingSdkUI(boolean result) {
                // Iterates the listeners directly, with the same null skip as onIsShowingSdkUi.
                for (HubAction action : mListeners) {
                    if (null == action) {
                        continue;
                    }
                    action.onIsShowingSdkUi(result);
                }
            }
        });
    }

    /**
     * Field initializers run at construction, so mLife exists before splashCreate can use it, even
     * though it is declared later.
     */
    private final Application.ActivityLifecycleCallbacks mLife = new ActivityLifecycleCallbacksAdapter();

    @Override
    public void pay(final Activity activity, final PayInfo info) {
        Lgs.d("pay", activity, info);
        // Before init has succeeded, pay fails at once with 9002 and sends no request.
        if (!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            PackInApiImpl.this.onPay(9002, "please call init first", info);
            return;
        }
        // The order request carries the hub user id and channel token, the game's order fields,
        // and a nested goods_info map with id, name, count and price.
        ApiInfo apiInfo = Api.getInstance().getInfo();
        final Map<String, Object> params = new HashMap<>();
        final Map<String, Object> goodsParams = new HashMap<>();
        params.put("user_id", apiInfo.getHubUid());
        params.put("channel_token", apiInfo.getChannelToken());
        params.put("game_order_id", info.getGameOrderId());
        params.put("order_price", info.getOrderPrice());
        params.put("actual_price", info.getActualPrice());
        params.put("currency", info.getCurrency());
        params.put("reserved", info.getReserved());
        params.put("notify_url", info.getNotifyUrl());
        goodsParams.put("goods_id", info.getGoodsId());
        goodsParams.put("goods_name", info.getGoodsName());
        goodsParams.put("goods_count", info.getGoodsCount());
        goodsParams.put("goods_price", info.getGoodsPrice());
        params.put("goods_info", goodsParams);

        // The anonymous subclass sets signing, content and both callbacks in its instance
        // initializer, which runs before send().
        new Post<MuMuPayResponse>(ServerUrl.getCreateOrderUrl()) {
            {
                mSign = true;
                mContent = params;
                mSuccess = new Success<MuMuPayResponse>() {
                    @Override
                    public void onSuccess(MuMuPayResponse response) {
                        // Server and role ids come from the last uploadGameEventInfo and stay
                        // empty strings if none was reported. The price is passed in yuan, for
                        // example 650 fen as "6.5".
                        MuMuApi.getInstance().pay(activity, response.getAppOrderId(), response.getProductId(), response.getProductName(), String.valueOf((double) response.getActualPrice() / 100),
                                response.getCallbackUrl(), "", mServerId, mRoleId, new MuMuPayCallback() {
                                    @Override
                                    public void onFinished(int errorCode) {
                                        Lgs.d("MuMu Pay Code " + errorCode);
                                        // MuMu code 0 maps to success, 1 and 2 map to 9002, and 3
                                        // maps to 9000. Any other code dispatches no onPay.
                                        switch (errorCode) {
                                            case 0:
                                                onPay(0, "", info);
                                                break;
                                            case 1:
                                                onPay(9002, "", info);
                                                break;
                                            case 2:
                                                onPay(9002, "", info);
                                                break;
                                            case 3: {
                                                onPay(9000, "", info);
                                            }
                                            break;
                                        }
                                    }
                                }); // 支付
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String msg) {
                        // Server failures keep codes 9002, 9003, 9004 and 9006. Any other code,
                        // for example 500, is reported as 9000 with the server's message.
                        if (code != 9002 &&
                                code != 9003 &&
                                code != 9004 &&
                                code != 9006) {
                            code = 9000;
                        }
                        onPay(code, msg, info);
                    }
                };
            }
        }.send();
    }

    @Override
    public void login(final Activity activity) {
        Lgs.e("login", activity);
        // Like pay, login before a successful init fails with 9002 and an empty UserInfo.
        if (!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            PackInApiImpl.this.onLogin(9002, "please call init first", new UserInfo());
            return;
        }
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo loginInfo) {
                // The UserInfo is filled from the MuMu result whatever its code, and the login
                // source is mapped through convertLoginSource.
                UserInfo info = new UserInfo();
                info.setUid(loginInfo.getUid());
                info.setToken(loginInfo.getGameUserToken());
                info.setNickName(loginInfo.getNickName());
                info.setSource(convertLoginSource(loginInfo.getSource()));
                // Code 0 is success, 1 maps to 9002 and 2 maps to 9000. Other codes dispatch no
                // onLogin.
                switch (loginInfo.getCode()) {
                    case 0:
                        PackInApiImpl.this.onLogin(0, loginInfo.getMsg(), info);
                        break;
                    case 1:
                        PackInApiImpl.this.onLogin(9002, loginInfo.getMsg(), info);
                        break;
                    case 2:
                        PackInApiImpl.this.onLogin(9000, loginInfo.getMsg(), info);
                        break;
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        Lgs.d("quit", activity);
        // MuMu shows its quit prompt. Confirming notifies listeners before MuMu exits, and
        // cancelling only notifies them with false.
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                // 用户确认退出游戏
                PackInApiImpl.this.onQuit(true);
                MuMuApi.getInstance().setMuMuGlobalEventCallback(null);//退出前请务必设置为空
                MuMuApi.getInstance().exit();
            }

            @Override
            public void onCancel() {
                // 用户取消退出游戏
                PackInApiImpl.this.onQuit(false);
            }
        });
    }

    @Override
    public void logout(final Activity activity) {
        Lgs.d("logout", activity);
        // The result arrives later through the global callback's onLogout, not here.
        MuMuApi.getInstance().logout(activity);
    }

    @Override
    public ApiInfo getInfo() {
        // Returns a new ApiInfo that holds only the channel key and channel version from
        // BuildConfig.
        ApiInfo info = new ApiInfo();
        info.setChannel(BuildConfig.channelKey);
        info.setChannelVersion(BuildConfig.channelVerson);
        return info;
    }

    @Override
    public boolean isPlugin() {
        return false;
    }

    @Override
    public Application getApplication() {
        return null;
    }

    /**
     * A set, so registering the same listener twice keeps one entry. A null entry is skipped by
     * every dispatch loop.
     */
    private final HashSet<HubAction> mListeners = new HashSet<>();

    @Override
    public void register(HubAction listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregister(HubAction listener) {
        mListeners.remove(listener);
    }

    /**
     * Like each on* method below, forwards to every listener in the set's iteration order, which
     * is unspecified.
     */
    @Override
    public void onInit(int code, String message) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onInit(code, message);
        }
    }

    @Override
    public void onSplash() {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onSplash();
        }
    }

    @Override
    public void onLogin(int code, String message, UserInfo info) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onLogin(code, message, info);
        }
    }

    @Override
    public void onPay(int code, String message, PayInfo info) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onPay(code, message, info);
        }
    }

    @Override
    public void onLogout(int code) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onLogout(code);
        }
    }

    @Override
    public void onQuit(boolean isEnsure) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onQuit(isEnsure);
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean isShowingSdkUi) {
        for (HubAction action : mListeners) {
            if (null == action) {
                continue;
            }
            action.onIsShowingSdkUi(isShowingSdkUi);
        }
    }

    @Override
    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        // With a null activity, info or event type, nothing is uploaded and the saved server and
        // role ids stay unchanged.
        if (activity != null && info != null) {
            MuMuGameEventType type;
            if (info.getEventType() != null) {
                // Event types without a matching case are sent as ROLE_REPORT.
                switch (info.getEventType()) {
                    case LOGIN_SUCCESS:
                        type = MuMuGameEventType.LOGIN_SUCCESS;
                        break;
                    case ROLE_CREATE_SUCCESS:
                        type = MuMuGameEventType.ROLE_CREATE_SUCCESS;
                        break;
                    case ROLE_UPGRADE:
                        type = MuMuGameEventType.ROLE_UPGRADE;
                        break;
                    default:
                        type = MuMuGameEventType.ROLE_REPORT;
                        break;
                }
                HashMap<String, Object> params = new HashMap<>();

                Map<String, String> extraData = info.getExtraData();
                if (extraData != null) {
                    for (String key : extraData.keySet()) {
                        // Each extra key gets the prefix, so "guild" is sent as "extra_guild".
                        params.put(MuMuAnalysis.Key.EXTRA_DATA + key, extraData.get(key));
                    }
                }

                // The same type is stored under both type and event_type, by name (login_success,
                // role_create_success, role_upgrade), so that it survives the events' JSON.
                params.put(MuMuAnalysis.Key.TYPE, type.name().toLowerCase(Locale.ROOT));
                params.put(MuMuAnalysis.Key.EVENT_TYPE, type.name().toLowerCase(Locale.ROOT));
                // Saved for later MuMu pay calls, even if the event itself carries empty ids.
                mServerId = info.getServerId();
                mRoleId = info.getRoleId();
                params.put(MuMuAnalysis.Key.ROLE_ID, info.getRoleId());
                params.put(MuMuAnalysis.Key.ROLE_NAME, info.getRoleName());
                params.put(MuMuAnalysis.Key.ROLE_LEVEL, info.getRoleLevel());
                params.put(MuMuAnalysis.Key.SERVER_ID, info.getServerId());
                params.put(MuMuAnalysis.Key.SERVER_NAME, info.getServerName());
                params.put(MuMuAnalysis.Key.ROLE_TYPE, info.getRoleType());
                params.put(MuMuAnalysis.Key.PARTY_NAME, info.getPartyName());
                params.put(MuMuAnalysis.Key.POWER_NUM, info.getPowerNum());
                params.put(MuMuAnalysis.Key.GAME_VIP_LEVEL, info.getGameVipLevel());
                params.put(MuMuAnalysis.Key.GAME_MONEY, info.getGameMoney());

                MuMuApi.getInstance().uploadGameEvent(activity, params);
            }
        }
    }

    @Override
    public Map<String, String> clientFeature() {
        // Returns MuMu's feature map as is.
        return MuMuApi.getInstance().clientFeature();
    }

    /**
     * MuMu 登录来源转换为 hub 的登录来源码
     *
     * @param source
     * @return
     */
    private static int convertLoginSource(int source) {
        // Maps 101, 102 and 103 to 9161, 9162 and 9163. Any other source becomes 9160.
        switch (source) {
            case 101:
                return 9161;
            case 102:
                return 9162;
            case 103:
                return 9163;
            default:
                return 9150 + 10;
        }
    }

    /**
     * MuMu 登出通知码转换为 hub 的登出码
     *
     * @param loginChannel
     * @return
     */
    private static int convertLogoutCode(int loginChannel) {
        // Maps 201 through 205 to 9151 through 9155, and any other code to 9150.
        switch (loginChannel) {
            case 201:
                return 9151;
            case 202:
                return 9152;
            case 203:
                return 9153;
            case 204:
                return 9154;
            case 205:
                return 9155;
            default:  //未知问题
                return 9150;
        }
    }

}
