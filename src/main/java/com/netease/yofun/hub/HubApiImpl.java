/*
 * Fronts the hub API in two directions. Calls go out to a HubApi implementation that
 * applicationAttach creates reflectively from a class bundled in the same class loader. Callbacks
 * from that implementation come back in and are fanned out to every registered HubAction.
 * applicationAttach must run first: until it succeeds, delegate stays null, most operations
 * quietly do nothing and getApplication throws. init, splashCreate, login, pay and
 * uploadGameEventInfo first go through SdkInitializer and only then reach the delegate. A
 * successful login is also registered with the hub server through UserRegistry before listeners
 * hear of it.
 */
package com.netease.yofun.hub;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.splash.HubIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 核心调用类
 */
public final class HubApiImpl implements HubApi, HubAction {


    /**
     * Null until applicationAttach succeeds; every forwarding method checks it, so calls made
     * before then are dropped instead of failing.
     */
    private HubApi delegate = null;
    /**
     * Starts as an empty ApiInfo and is replaced by the delegate's info in applyApiInfo; getInfo
     * hands out this same object, which UserRegistry and RegUserSuccess then write channel and hub
     * user data into.
     */
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * A HashSet, so registering the same action twice still notifies it once; it is only read or
     * changed while holding this object's monitor.
     */
    private final HashSet<HubAction> actions = new HashSet<>();
    /**
     * Collects features written through clientFeature before a delegate exists; on attach they are
     * copied into the delegate's map, and from then on clientFeature returns the delegate's map
     * instead.
     */
    private final HashMap<String, String> features = new HashMap<>();

    private boolean pluginLoaded = false;
    private Application application = null;
    private Activity currentActivity = null;

    /**
     * Returns the class loader of this class when the wrapper class resolves through
     * Class.forName, else null; Class.forName throws when the class is absent, so pluginLoaded
     * stays false, and once set true it is never reset.
     */
    private ClassLoader findPluginLoader(Application application) {
        try {
            pluginLoaded = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception e) {
            Lgs.e("PackInApiImpl is Not PackIn ");
        }

        if (pluginLoaded) {
            return HubApiImpl.class.getClassLoader();
        }

        return null;
    }

    /**
     * The copy is taken under the lock and iterated outside it, so a listener may register or
     * unregister from inside a callback without disturbing the loop in progress.
     */
    private ArrayList<HubAction> copyActions() {
        synchronized (this) {
            return new ArrayList<>(actions);
        }
    }

    /**
     * Re-runs init one second later on NetworkExecutor. isFinishing is checked both now and when
     * the task runs, so retries stop once the user leaves the activity. Each failed init schedules
     * another, so attempts repeat every 1000 ms until one succeeds or the activity finishes.
     */
    private void retryInit(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }
        NetworkExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }
                init(activity);
            }
        }, 1000);
    }

    /**
     * Adopts the delegate's ApiInfo, stamps it with the hub device and app ids, and sets its
     * channel and channel version as NetworkExecutor headers.
     */
    private void applyApiInfo(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
        this.apiInfo.setHubDeviceId(HubIdProvider.deviceId());
        this.apiInfo.setHubAppId(HubIdProvider.appId());
        NetworkExecutor.getInstance().setHeader("X-Param-channel-cv", apiInfo.getChannelVersion());
        NetworkExecutor.getInstance().setHeader("X-Param-channel", apiInfo.getChannel());
    }

    /**
     * Same one-second, cancel-on-finish retry as retryInit, but re-enters splashCreate.
     */
    private void retrySplash(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }
        NetworkExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }
                splashCreate(activity);
            }
        }, 1000);
    }

    @Override
    public void applicationAttach(Application application) {
        this.application = application;
        // A repeated call only refreshes the stored Application; the delegate is created once.
        if (null != delegate) {
            return; // already attached
        }

        // Null here means the wrapper class is not packaged, and attach stops with delegate still
        // null.
        ClassLoader classLoaderPlugin = findPluginLoader(application);
        if (null == classLoaderPlugin) {
            Lgs.e("cant find class loader");
            return;
        }

        try {
            Object obj = classLoaderPlugin.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
            // An instance that does not implement HubApi leaves delegate null and is caught by the
            // check below.
            if (obj instanceof HubApi) {
                this.delegate = (HubApi) obj;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }

        if (null == this.delegate) {
            Lgs.e("applicationAttach fail, can't find class",
                    "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // Features gathered before attach are copied in before the delegate's own
        // applicationAttach runs. Registering this object routes the delegate's callbacks through
        // the fan-out methods below.
        this.delegate.clientFeature().putAll(features);
        this.delegate.applicationAttach(application);
        this.delegate.register(this);
        // Read only after the delegate has attached, so the adopted info reflects its setup.
        applyApiInfo(this.delegate.getInfo());

        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application application) {
        if (null == delegate) {
            return;
        }
        this.delegate.applicationCreate(application);
    }

    @Override
    public Map<String, String> clientFeature() {
        if (null != delegate) {
            return delegate.clientFeature();
        } else {
            return features;
        }
    }

    @Override
    public Application getApplication() {
        // Throws when applicationAttach has never been called; a failed attach still stores the
        // Application.
        if (null == application) {
            throw new IllegalArgumentException("init error, please call Api.getInstance()." +
                    "applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return this.apiInfo;
    }

    @Override
    public void init(final Activity activity) {
        SdkInitializer.initialize(new SdkInitializer.InitCallback() {
            @Override
            public void onResult(int errCode, String errMsg, SdkInitializer.InitResult result) {
                // Errors only block setups without a plugin delegate; a plugin delegate is
                // initialized whatever errCode or result say. Example: with no plugin delegate,
                // errCode 0 but an invalid result shows the configuration toast and retries after
                // 1000 ms.
                if (null == delegate || !delegate.isPlugin()) {
                    if (errCode != 0) {
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        retryInit(activity);
                        return;
                    }
                    if (!result.isValid()) {
                        Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                        retryInit(activity);
                        return;
                    }
                }
                if (null != delegate) {
                    delegate.init(activity);
                }
            }
        });
    }

    @Override
    public boolean isPlugin() {
        // False both when nothing is attached and when the delegate is not a plugin.
        return null != delegate && delegate.isPlugin();
    }

    @Override
    public void login(final Activity activity) {
        // Kept so a failed hub registration can hold on to it briefly; every login outcome
        // eventually clears it.
        currentActivity = activity;
        // Tells ensureReady whether a plugin delegate is present; any non-zero result is reported
        // to listeners as a failed login with an empty UserInfo, and the delegate is not called.
        boolean init = null != delegate && delegate.isPlugin();
        SdkInitializer.ensureReady(init, new UserRegistry.ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                if (errCode != 0) {
                    onLogin(errCode, errMsg, new UserInfo());
                    return;
                }

                if (null != delegate) {
                    delegate.login(activity);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        if (null != delegate) {
            delegate.logout(activity);
        }
    }

    @Override
    public void onInit(int errCode, String errMsg) {
        // Init, SDK-UI, quit and splash callbacks reach listeners synchronously on the calling
        // thread; logout and pay are posted to NetworkExecutor instead.
        ArrayList<HubAction> snapshot = copyActions();
        for (HubAction action : snapshot) {
            if (null != action) {
                action.onInit(errCode, errMsg);
            }
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean isShowing) {
        ArrayList<HubAction> snapshot = copyActions();
        for (HubAction action : snapshot) {
            if (null != action) {
                action.onIsShowingSdkUi(isShowing);
            }
        }
    }

    @Override
    public void onLogin(final int errCode, final String errMsg, final UserInfo userInfo) {
        // A channel-side failure skips hub registration; listeners are told on NetworkExecutor,
        // from a snapshot taken now.
        if (errCode != 0) {
            currentActivity = null;
            final ArrayList<HubAction> snapshot = copyActions();
            NetworkExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (HubAction action : snapshot) {
                        if (null != action) {
                            action.onLogin(errCode, errMsg, userInfo);
                        }
                    }
                }
            });
            return;
        }

        // On channel success the user is registered with the hub whatever prepare reports.
        // Listeners then receive the registry's result, whose UserInfo carries the hub uid when
        // registration succeeds.
        SdkInitializer.prepare(new SdkInitializer.InitCallback() {
            @Override
            public void onResult(int errCode, String errMsg, SdkInitializer.InitResult result) {
                UserRegistry.register(userInfo, new UserRegistry.UserCallback() {
                    @Override
                    public void onResult(int errCode, String errMsg, UserInfo userInfo) {
                        ArrayList<HubAction> snapshot = copyActions();
                        for (HubAction action : snapshot) {
                            if (null != action) {
                                action.onLogin(errCode, errMsg, userInfo);
                            }
                        }

                        // On success the activity is dropped at once; on failure it stays
                        // referenced for another 400 ms on its main looper before being cleared.
                        if (errCode == 0) {
                            currentActivity = null;
                        } else if (null != currentActivity) {
                            new Handler(currentActivity.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentActivity = null;
                                }
                            }, 400);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLogout(final int errCode) {
        final ArrayList<HubAction> snapshot = copyActions();
        NetworkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (HubAction action : snapshot) {
                    if (null != action) {
                        action.onLogout(errCode);
                    }
                }
            }
        });
    }

    @Override
    public void onPay(final int errCode, final String errMsg, final PayInfo payInfo) {
        final ArrayList<HubAction> snapshot = copyActions();
        NetworkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (HubAction action : snapshot) {
                    if (null != action) {
                        action.onPay(errCode, errMsg, payInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onQuit(boolean confirmed) {
        ArrayList<HubAction> snapshot = copyActions();
        for (HubAction action : snapshot) {
            if (null != action) {
                action.onQuit(confirmed);
            }
        }
    }

    @Override
    public void onSplash() {
        ArrayList<HubAction> snapshot = copyActions();
        for (HubAction action : snapshot) {
            if (null != action) {
                action.onSplash();
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        boolean init = null != delegate && delegate.isPlugin();
        // Mirrors login: a readiness failure is reported through onPay with an empty PayInfo, and
        // the delegate is never asked to pay.
        SdkInitializer.ensureReady(init, new UserRegistry.ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                if (errCode != 0) {
                    onPay(errCode, errMsg, new PayInfo());
                    return;
                }

                if (null != delegate) {
                    delegate.pay(activity, payInfo);
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (null != delegate) {
            delegate.quit(activity);
        }
    }

    @Override
    public void register(HubAction action) {
        // Synchronized with copyActions, so a dispatch never copies a half-updated set.
        synchronized (this) {
            actions.add(action);
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        // Local logging changes even without a delegate; a later applicationAttach does not pass
        // this setting on.
        Lgs.setDebug(enabled);
        if (null != delegate) {
            delegate.setDebugMode(enabled);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        SdkInitializer.initialize(new SdkInitializer.InitCallback() {
            @Override
            public void onResult(int errCode, String errMsg, SdkInitializer.InitResult result) {
                // Same gating as init: errors block only a non-plugin setup and lead to
                // retrySplash.
                if (null == delegate || !delegate.isPlugin()) {
                    if (errCode != 0) {
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        retrySplash(activity);
                        return;
                    }
                    if (!result.isValid()) {
                        Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                        retrySplash(activity);
                        return;
                    }
                }
                if (null != delegate) {
                    delegate.splashCreate(activity);
                }
            }
        });
    }

    @Override
    public void unregister(HubAction action) {
        synchronized (this) {
            actions.remove(action);
        }
    }

    @Override
    public void uploadGameEventInfo(final Activity activity, final GameEventInfo eventInfo) {
        // Events are silently dropped when prepare fails or no delegate is attached.
        SdkInitializer.prepare(new SdkInitializer.InitCallback() {
            @Override
            public void onResult(int errCode, String errMsg, SdkInitializer.InitResult result) {
                if (errCode != 0) {
                    return;
                }
                if (null != delegate) {
                    delegate.uploadGameEventInfo(activity, eventInfo);
                }
            }
        });
    }
}
