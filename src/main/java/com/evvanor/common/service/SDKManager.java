/*
 * Acts as the single entry object between a game and a channel implementation that is loaded by
 * reflection. It forwards application and activity lifecycle, login, pay, role and exit calls to
 * that channel, and adds its own server requests, notices and ad-report notifications around them.
 * Startup is a chain of callbacks: init, then initBeforeSDKAPI, then the channel's pre-init
 * callback, then componentInit, then the OAID result, then apiInit, then the server init reply,
 * and finally handler message 1, which runs the channel's init and sets isInitOK. State is shared
 * through static fields (mActivity, mApplication, isban) and instance flags such as isInitOK, so
 * several entry points depend on init having reached a given step first.
 */
package com.evvanor.common.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.channel.api.ActivityAdapter;
import com.evvanor.common.LocalConfig;
import com.evvanor.common.QxExtend;
import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.feature.QxAdInfo;
import com.evvanor.common.feature.QxAdListener;
import com.evvanor.common.feature.QxAdRewardVideoListener;
import com.evvanor.common.feature.QxBannerStyle;
import com.evvanor.common.feature.QxBannerView;
import com.evvanor.common.feature.QxInterstitialAd;
import com.evvanor.common.feature.QxRewardVideoAd;
import com.evvanor.common.feature.QxSplashAd;
import com.evvanor.common.feature.QxSplashExListener;
import com.evvanor.common.model.ConfigManager;
import com.evvanor.common.model.GoodCommentInfo;
import com.evvanor.common.model.QxClientInfo;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.admonetize.AdMonetizeApi;
import com.evvanor.common.service.advert.AdvertSdkObserverImpl;
import com.evvanor.common.service.advert.config.AdvertConfig;
import com.evvanor.common.service.advert.impl.AdvertEventUtil;
import com.evvanor.common.service.advert.impl.AdvertStatusEnum;
import com.evvanor.common.service.advert.impl.BaiduAdvertApi;
import com.evvanor.common.service.advert.impl.BaseAdvert;
import com.evvanor.common.service.advert.impl.GDTAdvertApi;
import com.evvanor.common.service.advert.impl.KuaishouAdverApi;
import com.evvanor.common.service.advert.impl.ReYunAdvertApi;
import com.evvanor.common.service.advert.impl.TalkingDataAdvertApi;
import com.evvanor.common.service.advert.impl.TouTiaoAdvertApi;
import com.evvanor.common.service.advert.impl.UCAdverApi;
import com.evvanor.common.service.demo.ui.MySwitchEnvironmentDialog;
import com.evvanor.common.service.distribute.IActivityCycle;
import com.evvanor.common.service.distribute.IApplication;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IPermission;
import com.evvanor.common.service.distribute.IPlatformCallback;
import com.evvanor.common.service.distribute.IQXSDK;
import com.evvanor.common.service.distribute.IRoleDataAnaly;
import com.evvanor.common.service.distribute.ISecret;
import com.evvanor.common.service.distribute.IWebGame;
import com.evvanor.common.service.distribute.impl.PlatformCallbackImpl;
import com.evvanor.common.service.distribute.impl.WebGameFactory;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.common.service.initactive.impl.InitActiveSdkManager;
import com.evvanor.common.service.installreceiver.api.InstallAppReceiver;
import com.evvanor.common.service.pay.OrderApi;
import com.evvanor.common.service.realname.impl.GowanRealNameActivity;
import com.evvanor.common.service.secret.SecretActivity;
import com.evvanor.common.service.update.UpdaterManager;
import com.evvanor.common.util.CommonUtil;
import com.evvanor.common.view.GoodComment;
import com.evvanor.common.view.NoticeAdDialog;
import com.evvanor.common.view.NoticeDialog;
import com.evvanor.inner.gravityEngineReport.GravityEngineManager;
import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.callback.OnOaidCallBack;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.OaidSdkManager;
import com.evvanor.utils.device.OaidUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.ui.FindResHelper;
import com.evvanor.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用SDK，同时也是主入口，逻辑处理，初始化外部需要等一些需求
 */
public class SDKManager implements IActivityCycle, IRoleDataAnaly, IApplication, IPermission {

    /**
     * Created lazily by getInstance. Every caller, including the static EventHandler through its
     * weak reference, works on this one object and its fields.
     */
    private static SDKManager instance;
    /**
     * Stored by init and sent later as the obj of handler message 1, which hands it to the
     * channel's init.
     */
    private QxInitParams sdkInitInfo;  //初始化参数
    /**
     * Set to true by submitGameData (after its required-field check) and by roleCreate. pay only
     * shows a warning toast while it is false and does not stop.
     */
    private boolean isSubmitData = false; //是否已上报过角色数据
    /**
     * Becomes true only when handler message 1 is handled, and is reset in onDestroy. While it is
     * false, pay refuses, login retries, hasExitView returns false, and apiInit may post message
     * 1.
     */
    private boolean isInitOK = false;
    /**
     * Overwritten by init, login, pay and showExitView. Many callbacks use this field instead of
     * their own activity parameter, so they act on whichever activity was stored last. onDestroy
     * clears it.
     */
    public static Activity mActivity; //当前Activity
    /**
     * Assigned in applicationOnCreate. initBeforeSDKAPI reads it for the ad-monetization app id,
     * so the application hook has to run before init.
     */
    public static Application mApplication; //当前Application
    /**
     * Keeps "0.0" until componentInit copies the channel's platform version into it.
     */
    public static String VersionName = "0.0";
    /**
     * Holds the order from the most recent pay call that passed the init check.
     */
    public QxOrder mQxOrder; //订单跟踪实体
    /**
     * Assigned only by submitGameData, and only once the channel reports a non-empty user id.
     * openCustomerServiceMiniProgram refuses to run until it is set.
     */
    public QxRoleData mQxRoleData; //角色实体
    /**
     * Filled by getCommonInterfaceImpl through reflection and then reused, so every call below
     * reaches the same channel instance.
     */
    private IChannel mImpl; //渠道实现
    /**
     * Assigned by noticeWeiDuan when the init reply carries a "weiduan" object for a "weiduan"
     * game type.
     */
    private IWebGame webGame;

    /*单例*/
    public static SDKManager getInstance() {
        // Check-then-create with no locking. The first caller builds the instance and every later
        // caller gets it back.
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * 需要在Application的attachBaseContext中调用此方法
     *
     * @param base
     * @param context
     */
    @Override
    public void attachBaseContext(Application base, Context context) {
        //ActivityAdapter用于适配资源文件
        ActivityAdapter.mContext = context;
        //调用渠道的attachBaseContext
        if (this.getCommonInterfaceImpl(context) instanceof IApplication) {
            ((IApplication) this.getCommonInterfaceImpl(context))
                    .attachBaseContext(base, context);
        }

    }

    /**
     * 需要在Application的OnCreate中调用此方法
     *
     * @param application
     */
    @Override
    public void applicationOnCreate(Application application) {
        // Stored first so that code reading SDKManager.mApplication later, such as the config
        // lookup in initBeforeSDKAPI, finds it set.
        mApplication = application;
        //资源文件初始化操作
        FindResHelper.init(application);
        //吐司初始化
        ToastUtil.getToastUtil().init(application);
        //日志开关赋值
        FLoggerUtil.init(ConfigJsonCatchUtil.getAllNetLogEnable(application));

        // The channel's own application hook runs only when the loaded channel also implements
        // IApplication. Both calls return the same cached instance.
        if (this.getCommonInterfaceImpl(application) instanceof IApplication) {
            ((IApplication) this.getCommonInterfaceImpl(application)).applicationOnCreate(application);
        }
        //注册广告上报渠道
        mAdvertImpl = this.getAdvertChanleId(application);
    }

    /**
     * Loads the channel class by name through reflection and caches it in mImpl. If loading
     * throws, the stack trace is printed and null is returned, and the next call tries to load it
     * again.
     */
    public IChannel getCommonInterfaceImpl(Context context) {
        try {
            // After the first successful load the reflective step is skipped, so the context
            // argument has no effect on the result.
            if (mImpl == null) {
                /*反射加载渠道代码，此类为项目的api文件夹中的ChannelApi*/
                mImpl = (IChannel) Class.forName("com.evvanor.channel.api.ChannelApi").newInstance();
            }
            return mImpl;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // This is reached after a caught exception, so it returns whatever mImpl already held,
        // which is null if no load has ever succeeded.
        return mImpl;
    }

    /**
     * Order matters here. OAID is initialised first, then the log reporter is configured
     * (reporting is on only when the config value reads exactly "1"), then launch and device
     * events are pinged, ad reporting starts, and finally the channel's pre-init runs with the
     * caller's callback.
     */
    @Override
    public void initBeforeSDKAPI(final Activity activity, final Callback1 callback) {
        //初始化OAID，用在后续游戏上报和渠道初始化
        OaidUtil.getInstance().init(activity);
        //日志上报关闭或者打开
        boolean enableReportLog = ConfigINIUtil.readConfigFromFile(activity, "REPORT_WANXIANG_LOG", "0").equals("1");
        //日志上报
        ApiLogReport.getInstance().init(
                enableReportLog,
                this.getPlatformName(),
                this.getPlatformVersion(),
                getPlatformName(),
                "gowan",
                ConfigJsonCatchUtil.getQxGameId(activity),
                getPlatformName(),
                DeviceUtils.getUtma(activity),
                ConfigJsonCatchUtil.getQxFromId(activity));
        // Pinged after the reporter's init so the event goes out with the platform, game and
        // device fields set just above.
        ApiLogReport.getInstance().pingEventLog("app_launch");
        //广告sdk初始化
        if (mAdvertImpl != null) {
            // The activity is passed as the report payload. The log producer is started only when
            // at least one ad channel was registered in applicationOnCreate.
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.APPLICATION_INIT, activity);
            LogReportUtil.getInstance().initProducer(activity);
        }
        //TopOn广告
        if (!TextUtils.isEmpty(ConfigINIUtil.getTopOnAppId(SDKManager.mApplication))) {
            // The monetization SDK starts only when its app id is configured, and that lookup uses
            // mApplication, which is why applicationOnCreate has to run first.
            AdMonetizeApi.getInstance().initAcSDK(activity);
        }
        //打点设备信息
        ApiLogReport.getInstance().pingOptionLog(
                ManifestUtil.getGameId(activity),
                "",
                ConfigJsonCatchUtil.getClientTypeString(activity),
                String.valueOf(ManifestUtil.getVersionCode(activity)),
                String.valueOf(ManifestUtil.getVersionCode(activity)),
                ManifestUtil.getVersionName(activity));
        //渠道预初始化
        if (mImpl != null) {
            // The callback from init starts componentInit, so the rest of startup waits until the
            // channel calls it back. When mImpl is null the channel step is skipped and that
            // callback is never called here.
            mImpl.initBeforeSDKAPI(activity, callback);
        }
    }

    /**
     * Must be called from the thread that owns the UI Looper. The EventHandler created below binds
     * to the calling thread's Looper, and every notice dialog and channel init is later posted
     * through it.
     */
    @Override
    public void init(final Activity activity, final QxInitParams sdkInitInfo,
                     QxSDK.QxSDKListener sdkListener, IPlatformCallback mCallBack) {
        mActivity = activity;
        this.sdkInitInfo = sdkInitInfo;
        //禁止休眠
        PowerManager mPM = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The screen-dim wake lock is tagged with the package name. onResume re-acquires it
        // whenever it is not held, and onDestroy releases it.
        mwakeLock = mPM.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getPackageName());
        mwakeLock.acquire();

        // 包装游戏方回调
        mQxsdkListener = setPlatformSdkCallBackCenter(sdkListener);
        //加载渠道文件
        mImpl = this.getCommonInterfaceImpl(activity);
        // Only a toast is shown. Startup goes on with a null channel.
        if (mImpl == null) {
            ToastUtil.getToastUtil().showToast("找不到渠道融合文件，请检查类名是否匹配");
        }
        //同步初始化
        eventHandler = new EventHandler(this);
        //前置初始化（sdk初始化前）
        this.initBeforeSDKAPI(activity, new Callback1() {
                   @Override
                   public void onCallBack(Object o) {
                       // Runs only when the channel invokes the pre-init callback. Until then no
                       // OAID request, server init or channel init happens.
                       componentInit(activity);
                   }
               }
        );
    }

    /*组件初始化*/
    public void componentInit(Activity activity) {
        //设置全局Context
        SpUtils.setContext(activity);
        //渠道SDK版本号赋值
        VersionName = mImpl.getPlatformVersion();
        // getInstance() returns this same object, so this logs the channel's name next to the
        // version just stored.
        LoggerUtil.d(getInstance().getPlatformName() + "|" + VersionName);
        //oaid打印
        OaidSdkManager.getInstance().getOAID(activity, new OnOaidCallBack() {
            @Override
            public void OnResult(String oaid) {
                LoggerUtil.d("client--OAIDSDK初始化,获取的oaid是:" + oaid);
                // apiInit waits for the OAID result, so the server init below always starts after
                // OAID retrieval has answered.
                apiInit();
            }
        });
    }

    /* 玩象SDKApi接入相关 */
    private void apiInit() {
        //聚合融合sdk上报
        if (mAdvertImpl != null) {
            // SDK_INIT is reported before the ad event thread pool is created, and both are
            // skipped when no ad channel is registered.
            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_INIT, null);
            //广告线程池初始化
            AdvertEventUtil.initThreadPool();
        }
        //初始化激活上报
        InitActiveSdkManager.getInstance(mActivity).sdkActive();
        // The server init reply decides everything that follows. Code 0 with data runs the notice,
        // down-time, update and heartbeat steps and then posts channel init, while any other code
        // schedules a retry.
        ApiClient.getInstance(mActivity).sdkInit(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo initResult) {
                LoggerUtil.d("api--初始化完成，当前请求的包id：" + ReadFromIdApi.getRealFromId(mActivity) + " 返回码:" + initResult.code, "qxyx_event");
                // On code 0 with empty data nothing more happens: no notice, no channel init and
                // no retry.
                if (initResult.code == 0) {
                    if (!TextUtils.isEmpty(initResult.data)) {
                        JSONObject jsonSDTPInfo;
                        try {
                            // Trimmed before parsing so whitespace around the body does not break
                            // the JSON parser.
                            jsonSDTPInfo = new JSONObject(initResult.data.trim());
                            // These steps run only while the activity is alive. A JSON error
                            // inside them is logged, and the ban check and channel init below
                            // still run.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                // getNotice sets the static isban that is checked a few lines
                                // below, so it has to run before that check.
                                getNotice(jsonSDTPInfo);
                                //微端使用握手H5页面
                                noticeWeiDuan(jsonSDTPInfo);
                                //宕机公告
                                downTime();
                                //版本更新
                                checkUpdate();
                                //启动停留时长上报
                                if (jsonSDTPInfo.optInt("open_heartbeat", 0) == 1) {
                                    // open_heartbeat set to 1 turns heartbeat reporting on. A
                                    // missing key defaults to 0 and turns it off.
                                    HeartbeatApi.openHeartbeat = true;
                                } else {
                                    HeartbeatApi.openHeartbeat = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("commonsdk", "融合初始化解析出现异常");
                        }
                        // A ban notice ends startup here. Message 1 is never posted, so isInitOK
                        // stays false, and pay and hasExitView keep refusing.
                        if ("true".equals(isban)) {
                            FLoggerUtil.e("isban is true,不再继续");
                            return;
                        }
                        if (!isInitOK) {
                            // Only the first successful reply posts channel init, and the handler
                            // runs it on the Looper thread captured in init.
                            eventHandler.obtainMessage(1, sdkInitInfo).sendToTarget();
                        }
                    }
                } else {
                    // Message 0 calls apiInit again, so a non-zero code causes a new server init
                    // attempt every 2000 ms for as long as the server keeps failing.
                    eventHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
    }

    public static int SECRET_REQUEST_CODE = 30000;

    /**
     * A channel that implements ISecret gets the first chance to show the agreement. Only when its
     * onUserAgreement returns false is the local agreement flow used. Whichever path runs, the
     * caller's callback always receives true, either at once when the user has already agreed or
     * from onStart afterwards.
     */
    public void userAgreement(final Activity activity, final Callback1<Boolean> callback) {
        if (this.mImpl instanceof ISecret) { //隐私协议可由渠道SDK弹出
            if (!((ISecret) mImpl).onUserAgreement(activity)) {
                this.getInstance().showCommonSecretAgreeView(activity, new Callback1() {
                    @Override
                    public void onCallBack(Object o) {
                        callback.onCallBack(true);
                    }
                }); //渠道未处理时，弹本地的隐私协议弹窗
            }
        } else { //弹本地的隐私协议弹窗
            this.getInstance().showCommonSecretAgreeView(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    callback.onCallBack(true);
                }
            });
        }
    }

    /**
     * Writes the string "false" under the "activate" key in shared preferences.
     */
    public void clearActivate(Activity activity) {
        SpUtils.setStringValue(activity, "activate", "false");
    }

    /**
     * Uses the same channel-first rule as userAgreement. However, the local fallback calls the
     * one-argument overload, which always opens the agreement screen and stores no callback.
     */
    public void showPrivacy(Activity activity, final Callback1 callback) {
        if (this.mImpl instanceof ISecret) {
            if (!((ISecret) mImpl).showPrivacy(activity)) {
                this.getInstance().showCommonSecretAgreeView(activity);
            }
        } else {
            this.getInstance().showCommonSecretAgreeView(activity);
        }
    }

    /**
     * 打开隐私协议页面
     *
     * @param activity 必传SDKManager.mActivity
     */
    public void showCommonSecretAgreeView(Activity activity) {
        // Starts the agreement activity every time, without checking whether the user has already
        // agreed.
        activity.startActivity(new Intent(activity, SecretActivity.class));
    }

    /**
     * Holds at most one pending after-agreement callback. onStart takes it and clears it.
     */
    Callback1 secretCallback;

    /**
     * The callback is kept in a field so that onStart can invoke it, once, after the agreement
     * activity returns. If the user has already agreed, it fires immediately.
     */
    public void showCommonSecretAgreeView(final Activity activity, final Callback1 afterAgreeCallback) {
        if (!QxClientInfo.isAgreeSecret(activity)) {
            // A second call made before the next onStart replaces the stored callback, so only the
            // most recent one runs.
            this.secretCallback = afterAgreeCallback;
            final Intent agreeIntent = new Intent(activity, SecretActivity.class);
            // Started through runOnUiThread because this method can be reached from callbacks that
            // are not on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(agreeIntent);
                }
            });
        } else {
            // When the user has already agreed, the callback runs right away on the caller's
            // thread.
            afterAgreeCallback.onCallBack(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the channel first. The ad report after it uses the stored mActivity
        // rather than an activity tied to the request.
        if (this.mImpl instanceof IPermission) {
            ((IPermission) mImpl).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if(mAdvertImpl != null){
            mAdvertImpl.notifyAdvertReport(mActivity,AdvertStatusEnum.ON_REQUEST_PERMISSIONS,null);
        }
    }

    /**
     * 实名认证
     */
    public void showRealNameActivity(final Activity activity, final QxExtend.ExtendCallBack realNameCallBack) {
        HashMap<String, String> requestParams = new HashMap<>();
        // The real-name query is sent with mode "2". The reply code alone decides what happens
        // next.
        requestParams.put("mode", "2");
        ApiClient.getInstance(activity).realNameApply(requestParams, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                final int isrealname = resultInfo.code;
                FLoggerUtil.d(resultInfo.toString());
                // The branch runs on the UI thread, because both the success callback and the
                // real-name screen may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 means already verified, so the success callback gets code 0 and a
                        // message. Any other code, whatever the cause, opens
                        // GowanRealNameActivity's request flow.
                        if (isrealname == 0) {// 实名认证通过
                            JSONObject object = new JSONObject();
                            try {
                                object.put("code", 0);
                                object.put("msg", "已经进行过实名认证，无需多次认证");
                                realNameCallBack.onSuccess(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GowanRealNameActivity.RealNameRequest(activity,  realNameCallBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * Static and empty until an init notice supplies its "isban" value. apiInit and login compare
     * it with "true" to stop.
     */
    private static String isban = "";
    /**
     * Kept so that showAlertDialog can detect a ban dialog that is already on screen.
     */
    AlertDialog banDialog = null;

    private void showAlertDialog(Activity mActivity, String title, String content) {
        // While one ban dialog is showing, further calls return without building a second one.
        if (banDialog != null && banDialog.isShowing()) {
            FLoggerUtil.d("有dialog展示..");
            return;
        }
        AlertDialog.Builder builder = null;
        // API 21 and above uses the Material light alert theme, and older versions fall back to
        // the Holo light theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        }

        // The layout and view ids are resolved by name at run time through FindResHelper, so these
        // resource names must exist in the packaged resources.
        View view = View.inflate(mActivity, FindResHelper.RLayout("gowan_commonsdk_ban_dialog"), null);
        TextView tvTitle = (TextView) view.findViewById(FindResHelper.RId("tv_title"));
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(title);
        final TextView tvContent = (TextView) view.findViewById(FindResHelper.RId("tv_msg"));
        // Two tab characters are prepended to indent the first line of the content.
        tvContent.setText("\t\t" + content);

        final TextView confirmBtn = (TextView) view.findViewById(FindResHelper.RId("confi"));
        confirmBtn.getPaint().setFakeBoldText(true);
        confirmBtn.setText("确定");
        final RelativeLayout confirm = (RelativeLayout) view.findViewById(FindResHelper.RId("rl_confrim"));
        builder.setView(view);
        banDialog = builder.create();
        banDialog.show();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to dismiss is only logged, so the click never crashes the app.
                try {
                    banDialog.dismiss();
                } catch (Exception e) {
                    FLoggerUtil.Ex(e);
                }
            }
        });
    }

    /**
     * Shared by downTime and getNotice. Each new dialog replaces the reference, and downTime's
     * button dismisses whichever dialog is stored at the time of the click.
     */
    private Dialog noticeDialog;

    /**
     * 宕机公告
     */
    private void downTime() {
        // The maintenance check runs as part of apiInit's success path.
        ApiClient.getInstance(mActivity).downTime(new HttpsRequest.ResultInfoCallBack() {

            @Override
            public void onFinish(ResultInfo result) {
                String infoString = result.data;
                boolean isDownTime = false;
                FLoggerUtil.d("downTime=" + infoString);
                try {
                    // Empty data means there is no maintenance. Only a log line is written, and
                    // init failure is not reported.
                    if (!TextUtils.isEmpty(infoString)) {
                        JSONObject jsonObject = new JSONObject(infoString);
                        // start_time and end_time are required, and a missing key throws, which is
                        // caught and leaves isDownTime false.
                        String starTime = jsonObject.getString("start_time");
                        String endTime = jsonObject.getString("end_time");
                        // The window counts as active only when CommonUtil.checkDownTime accepts
                        // the two server times. Only then is content read and the game told that
                        // init failed.
                        if (CommonUtil.checkDownTime(starTime, endTime)) {
                            isDownTime = true;
                            String downTimeContent = jsonObject.getString("content");
                            FLoggerUtil.d("服务器维护中 content=" + downTimeContent);
                            // The dialog appears only for a live activity, but isDownTime is
                            // already true, so onInitFailed(-1, …) is still reported when no
                            // dialog can be shown.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                noticeDialog = NoticeDialog.newNoticeDialog(mActivity, null, "公告", downTimeContent, "center", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming the notice dismisses it, finishes the
                                        // activity and ends the process, so the game cannot be
                                        // used during maintenance.
                                        noticeDialog.dismiss();
                                        mActivity.finish();
                                        System.exit(0);
                                    }
                                }, null);
                                noticeDialog.show();
                            }
                        }
                    } else {
                        LoggerUtil.d("commonsdk", "宕机公告出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoggerUtil.d("commonsdk", "宕机公告出现异常");
                }
                if (isDownTime) {
                    mQxsdkListener.onInitFailed(-1, "服务器维护");
                    Looper.loop();
                }
            }

        });
    }

    /**
     * 融合强更新
     */

    @Deprecated
    private void checkUpdate() {
        // Parses version, level, message and url with opt getters, so missing fields reach
        // UpdaterManager.update as an empty string or 0. Empty data skips the update.
        ApiClient.getInstance(mActivity).sdkInitCheckUpdate(new HttpsRequest.ResultInfoCallBack() {

            @Override
            public void onFinish(ResultInfo initResult) {
                JSONObject jsonSDTPInfo;
                if (!TextUtils.isEmpty(initResult.data)) {
                    try {
                        jsonSDTPInfo = new JSONObject(initResult.data.trim());
                        String appVersion = jsonSDTPInfo.optString("app_version");
                        int updateLevel = jsonSDTPInfo.optInt("update_level");
                        String updateMsg = jsonSDTPInfo.optString("update_msg");
                        String appUpdateUrl = jsonSDTPInfo.optString("update_url");
                        UpdaterManager.getInstance(mActivity).update(updateLevel, appVersion, appUpdateUrl, updateMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoggerUtil.d("融合强更解析出现异常");
                    }
                }
            }
        });
    }

    private void noticeWeiDuan(JSONObject jsonSDTPInfo) {
        // Applies only when ConfigManager reports the "weiduan" game type. Every other game type
        // returns immediately.
        if (!ConfigManager.getInstance().getGameTypeStr(mActivity).equals("weiduan")) {
            return;
        }

        // 解析得到的数据里有微端地址
        if (jsonSDTPInfo.has("weiduan")) {
            // The web game comes from WebGameFactory. When none is available, the URL is ignored.
            webGame = (IWebGame) WebGameFactory.getChannel(IWebGame.class);
            if (webGame != null) {
                JSONObject weiduanJsonObject = jsonSDTPInfo
                        .optJSONObject("weiduan");
                // loadGame receives the "app_game_url" string, or an empty string when that key is
                // absent.
                String weiduanUrl = weiduanJsonObject.optString("app_game_url");
                webGame.loadGame(weiduanUrl);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logged. Configuration changes are not forwarded to the channel or the ad observer.
        FLoggerUtil.e("onConfigurationChanged");
    }

    /**
     * 获取公告
     *
     * @param json
     */
    private void getNotice(JSONObject json) {
        try {
            // A reply without "init_notice", or with an empty or non-object one, shows nothing and
            // leaves isban at its previous value.
            if (!json.has("init_notice")) {
                return;
            }
            JSONObject jsonNotice = json.optJSONObject("init_notice");
            if (jsonNotice == null || jsonNotice.length() == 0) {
                FLoggerUtil.e("非公告 jsonNotice is null");
                return;
            }

            // Every field read with getString is required. If any of them is missing, the
            // JSONException handler runs before isban is assigned, so no dialog is shown and the
            // ban flag stays unchanged.
            final String title = jsonNotice.getString("title");
            final String content = jsonNotice.getString("content");

            final String urlType = jsonNotice.getString("url_type");
            final String url = jsonNotice.getString("url");

            //公告广告图片地址
            final String image_land = jsonNotice.getString("image_land");
            final String image = jsonNotice.getString("image");

            // The id value is thrown away, but the getString call still makes the key mandatory
            // for the notice to show.
            jsonNotice.getString("id");
            //竖屏公告时，text是否居中显示
            final String align = jsonNotice.getString("align");

            // Saved statically, so apiInit's check right after getNotice returns, and every later
            // login, sees the latest ban state.
            isban = jsonNotice.getString("isban");
            // Only the exact lowercase string "true" counts as a ban. Any other value shows a
            // normal notice.
            if (isban.equals("true")) { //isban表示玩家是否被禁止，用对话框展示
                 // Posted to the EventHandler so the dialog is built on the Looper thread captured
                 // in init, because this method runs inside a network callback.
                 eventHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         showAlertDialog(mActivity,title,content);
                     }
                 });
            } else { //普通公告
                 eventHandler.post(new Runnable() {
                     @Override
                     public void run() {  //下面有分是否有广告图和横屏竖屏两种情况
                         // With no image, a text notice using align is shown. With an image,
                         // portrait orientation uses "image" and any other orientation uses
                         // "image_land". For example, a landscape game with both set gets the
                         // image_land picture.
                         if (TextUtils.isEmpty(image)) {
                             FLoggerUtil.d("newNoticeDialog");
                             noticeDialog = NoticeDialog.newNoticeDialog(mActivity, url, title, content, align, null, urlType);
                             noticeDialog.show();
                         } else {
                             FLoggerUtil.d("newNoticeAdDialog");
                             Configuration configuration = mActivity.getResources().getConfiguration();
                             if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                 noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image, url, title, urlType);
                             } else {
                                 noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image_land, url, title, urlType);
                             }
                             noticeDialog.show();
                         }
                     }
                 });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FLoggerUtil.e("解析公告异常");
        }
    }

    /**
     * Static, and it holds SDKManager only through a weak reference, so queued messages do not
     * keep the manager alive. Message 0 retries apiInit, message 1 runs the channel init, and
     * message 3 retries login.
     */
    static class EventHandler extends Handler {
        private WeakReference<SDKManager> mWeakReference;

        public EventHandler(SDKManager sdk) {
            mWeakReference = new WeakReference(sdk);
        }

        @Override
        public void handleMessage(final Message msg) {
            // When the manager has already been collected, the message is dropped.
            SDKManager sdk = mWeakReference.get();
            if (sdk != null) {
                //初始化失败后重试
                if (msg.what == 0) {
                    sdk.apiInit();
                }
                //渠道初始化
                if (msg.what == 1) {
                    LoggerUtil.d("qx channel init sdk");
                    // Set before the channel's init is called, so pay and login go ahead from here
                    // even if the channel's own init later fails.
                    sdk.isInitOK = true;
                    // msg.obj carries the game's QxInitParams stored in init().
                    sdk.mImpl.init(mActivity,(QxInitParams) msg.obj,sdk.mQxsdkListener,new PlatformCallbackImpl(mActivity,sdk.mQxsdkListener,sdk.mImpl,sdk.mAdvertImpl));
                }
                if (msg.what == 3) {
                    // login checks isInitOK again, so a retry that is still too early schedules
                    // yet another message 3.
                    sdk.login(mActivity);
                }
            }
        }
    }

    /**
     * Created in init. login and getNotice post to it, so both require init to have run first.
     */
    EventHandler eventHandler;

    /**
     * 登录
     *
     * @param context
     */
    @Override
    public void login(Activity context) {
        // While banned, login does not start. It runs apiInit again, which fetches the notice
        // again and may show the ban dialog once more.
        if (!TextUtils.isEmpty(isban) && isban.equals("true")) {
            apiInit();
            FLoggerUtil.w("isban is true stop login");
            return;
        }
        mActivity = context;
        // The previous user data is cleared and the install broadcast receiver is registered on
        // every login call, before the init check.
        QxUser.getInstance().clean();
        //在登录之前才注册接受下载apk的广播
        InstallAppReceiver.registerInstallAppBroadcastReceiver(context);
        // Until message 1 has been handled, each attempt runs apiInit and retries itself in 250
        // ms. That means a new server init request goes out about every 250 ms until init
        // completes.
        if (!isInitOK) {
            apiInit();
            //初始化未完成时，稍后重试登录
            eventHandler.sendEmptyMessageDelayed(3, 250);
        } else {
            // With no channel loaded, login does nothing after init.
            if (mImpl != null) {
                mImpl.login(context);
            }

        }
    }

    /**
     * 支付
     */
    @Override
    public void pay(final Activity context, final QxOrder chargeInfo) {
        // pay_start is pinged before any check, so it is counted even for payments that stop
        // below.
        ApiLogReport.getInstance().pingEventLog("pay_start");
        // 防止未初始化时，进行充值
        if (!isInitOK) {
            ToastUtil.getToastUtil().showToast("初始化未成功，请重新打开游戏");
            Log.e("commonsdk", "初始化失败，停止充值");
            return;
        }
        mActivity = context;
        mQxOrder = chargeInfo;
        // 防止用户使用小于1元的金额充值
        if (!ConfigJsonCatchUtil.getSaleEnable(context)) {
            if (chargeInfo.getAmount() < 100) {
                ToastUtil.getToastUtil().showToast("最小充值金额为1元！~");
                return;
            }
        }

        if (!isSubmitData) {
            // Only a warning. The payment continues without role data.
            ToastUtil.getToastUtil().showToast("角色登录、切换后请发送运营统计数据！~");
        }

        String uid = QxUser.getInstance().userId;
        // A missing user id marks the order as failed with a re-login message and returns. No
        // listener callback is made here.
        if (!TextUtils.isEmpty(uid)) {
            chargeInfo.setUid(uid);
        } else {
            chargeInfo.setState(false);
            chargeInfo.setMsg("用户信息过期，请重新登录");
            FLoggerUtil.d("用户信息过期，请重新登录");
            return;
        }
        // 先赋一个状态
        chargeInfo.setState(false);
        // 先赋一个信息
        chargeInfo.setMsg("获取充值信息失败，请稍后再试");

        // 判断是否需要执行渠道的支付校验
        if (mImpl instanceof IQXSDK){
            ((IQXSDK) mImpl).payCheck(mActivity, chargeInfo, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    if(o instanceof Boolean){
                        if((Boolean)o){ //校验通过才下单
                            commonMakeOrder(context, chargeInfo);
                        }
                    }
                }
            });
        }else{
            commonMakeOrder(context, chargeInfo);
        }
    }

    //生成订单的统一处理，注意注意这个方法只能是pay的调用
    private void commonMakeOrder(final Activity context, final QxOrder chargeInfo){
        // Channels that sign charges create the order themselves. All others use getOrderId below,
        // which calls ApiClient.orderCreate. Both routes end in deChargeInfoResult.
        if (mImpl.isNeedChargeSign()) {
            mImpl.getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    FLoggerUtil.d("特殊渠道获取订单信息");
                    deChargeInfoResult(context, chargeInfo, resultInfo);
                }
            });
        } else {
            getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo result) {
                    FLoggerUtil.d("普通获取订单信息");
                    deChargeInfoResult(context, chargeInfo, result);
                }
            });
        }
    }

    /**
     * 渠道拉起订单
     *
     * @param context
     * @param chargeInfo
     * @param result
     */
    public void deChargeInfoResult(Activity context, QxOrder chargeInfo, ResultInfo result) {

        // Success needs code 0 and non-empty data. order_id is required, and the other order
        // fields default to an empty string when absent.
        if (result != null && result.code == 0) {
            JSONObject jsonSDTPInfo;
            // Code 0 with empty data skips parsing. The order keeps pay's failure default and no
            // toast is shown.
            if (!TextUtils.isEmpty(result.data)) {
                try {
                    jsonSDTPInfo = new JSONObject(result.data);
                    chargeInfo.setOrderId(jsonSDTPInfo.getString("order_id"));
                    chargeInfo.setOrderSign(jsonSDTPInfo.optString("order_sign"));
                    chargeInfo.setCut_pay(jsonSDTPInfo.optString("cut_pay"));
                    chargeInfo.setExt(jsonSDTPInfo.optString("ext"));
                    chargeInfo.setChannelProductId(jsonSDTPInfo.optString("channel_product_id"));
                    // The order is marked successful before the ad order report and the local
                    // save, so both see a confirmed order id.
                    chargeInfo.setState(true);
                    //广告上报下单
                    advertCreateOrderReport(context, chargeInfo);
                    OrderApi.saveOrder(context, chargeInfo);
                } catch (JSONException e) {
                    // A missing order_id marks the order as failed and keeps pay's default failure
                    // message.
                    chargeInfo.setState(false);
                    e.printStackTrace();
                }
            }
        } else {
            // A null result falls back to the default failure message and fails the order.
            final String msg = result != null ? result.msg : "获取充值信息失败，请稍后再试";
            // The toast is posted to the UI thread because this runs inside a network callback.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast(msg);
                }
            });
            chargeInfo.setState(false);
            chargeInfo.setMsg(msg);
        }

        // Only successful orders go on to the notify request and the channel payment.
        if (!chargeInfo.isState()) {
            return;
        }
        ApiClient.getInstance(mActivity).orderNotify(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // HttpsRequest answers the notify URL with a null result once it has been sent,
                // so the channel pay is launched then.
                if(result == null) {
                    // The channel pay receives mActivity, the activity stored by the latest pay
                    // call, not the context argument.
                    mImpl.pay(mActivity, chargeInfo);
                }
            }
        });
    }

    @Override
    public void getOrderId(QxOrder info, Activity context, HttpsRequest.ResultInfoCallBack callBack) {
        // 获取订单号，
        ApiClient.getInstance(mActivity).orderCreate(info, null, callBack);
    }

    /**
     * 广告相关
     */
    public AdvertSdkObserverImpl mAdvertImpl;

    /**
     * Fetches the ad observer and registers each ad channel whose key is enabled in AdvertConfig.
     * If none is enabled the field becomes null, which switches off every ad report, the retry
     * timer and the log producer in this class.
     */
    public AdvertSdkObserverImpl getAdvertChanleId(Context mContext) {
        mAdvertImpl = AdvertSdkObserverImpl.getInstance(mContext);
        // When the observer itself cannot be obtained, null is returned and ad reporting stays
        // off.
        if (mAdvertImpl == null) {
            return null;
        }
        //按配置选择性注册广告渠道
        if(AdvertConfig.getAdvertChannel(mContext,"toutiao")){
            mAdvertImpl.registerAdvert(TouTiaoAdvertApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"talkingdata")){
            mAdvertImpl.registerAdvert(TalkingDataAdvertApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"reyun")){
            mAdvertImpl.registerAdvert(ReYunAdvertApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"gdt")){
            mAdvertImpl.registerAdvert(GDTAdvertApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"baidu")){
            mAdvertImpl.registerAdvert(BaiduAdvertApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"kuaishou")){
            mAdvertImpl.registerAdvert(KuaishouAdverApi.getInstance());
        }

        if(AdvertConfig.getAdvertChannel(mContext,"uc")){
            mAdvertImpl.registerAdvert(UCAdverApi.getInstance());
        }

        // An observer with nothing registered is discarded, so the "mAdvertImpl != null" checks
        // everywhere stand for "at least one ad channel configured".
        if(mAdvertImpl.isAdvertEmpty()){
            mAdvertImpl = null;
        }

        return mAdvertImpl;
    }

    private void advertCreateOrderReport(Context context, QxOrder order) {
        if (mAdvertImpl != null) {
            // The whole order is passed as the payload of the SDK_CREATE_ORDER report.
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.SDK_CREATE_ORDER, order);
        }
    }

    /**
     * 退出
     *
     * @param context
     * @return 渠道是否展示了退出界面
     */
    @Override
    public boolean showExitView(Activity context) {
        // Stores the activity before asking the channel. Without a channel, false tells the caller
        // that no exit screen was shown.
        mActivity = context;
        if (mImpl != null) {
            return mImpl.showExitView(context);
        } else {
            return false;
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        // Sets the static LoggerUtil flag before passing the same flag to the channel.
        if (isDebug) {
            LoggerUtil.DEBUG = true;
        } else {
            LoggerUtil.DEBUG = false;
        }
        if (mImpl != null) {
            mImpl.setDebug(isDebug);
        }
    }

    /**
     * Public and set from outside this class. When it is non-null, each submitGameData call loads
     * it again.
     */
    public QxRewardVideoAd mRewardVideoAd;

    @Override
    public void submitGameData(Activity activity, QxRoleData qxRoleData) {
        /*
        UserMoney 账号余额必须要传，传0就行
        VipLevel VIP等级传0
         */

        if (TextUtils.isEmpty(qxRoleData.getUserMoney()) || TextUtils.isEmpty(qxRoleData.getVipLevel())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast("缺少用户余额或者，vip等级的数据上报");
                }
            });
            return;
        }

        // Set before the user id check, so pay's role-data warning stops even when the role is not
        // stored below.
        isSubmitData = true;

        // Without a channel user id, the role is not stored, no heartbeat starts and no role
        // request is sent.
        if (TextUtils.isEmpty(mImpl.getUserId())) {
            return;
        }
        mQxRoleData = qxRoleData;


        // 把区服标识传给防沉迷模块（serverId）
        String servceId = qxRoleData.getServceId();
        // The role's server id is used when present. Otherwise the app label resource from the
        // manifest takes its place.
        HeartbeatApi.serverId = TextUtils.isEmpty(servceId) ? ManifestUtil.getLabelRes(activity) : servceId;
        // 开启防沉迷
        HeartbeatApi.AddictionHeartBeat(activity);

        // The server reply feeds GravityEngineManager, but only when an app id is configured
        // through getYinLiAppId.
        ApiClient.getInstance(activity).roleLogin(qxRoleData, null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // Role and server ids come from the role saved just above, which was stored before
                // this request was sent.
                if (getInstance().mQxRoleData!=null){
                    LoggerUtil.d("roleLogin---mQxRoleData不为空:"+mQxRoleData);
                    if (!TextUtils.isEmpty(ConfigINIUtil.getYinLiAppId(mActivity))) {
                        GravityEngineManager.getInstance(activity).setRoleId(getInstance().mQxRoleData.getRoleId());
                        GravityEngineManager.getInstance(activity).setServerId(getInstance().mQxRoleData.getServceId());
                    }
                }
                // A missing reply skips the role_uuid step. The reward-ad load and the channel
                // submit below still run, since they are outside this callback.
                if (result == null || result.data == null) {
                    return;
                }
                String resultData = result.data;
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    if (!TextUtils.isEmpty(ConfigINIUtil.getYinLiAppId(mActivity))) {
                        // The role_uuid defaults to an empty string when absent, and is set before
                        // the common properties are built from it.
                        GravityEngineManager.getInstance(activity).setRoleUuid(jsonObject.optString("role_uuid"));

                        //行为公共属性
                        GravityEngineManager.getInstance(activity).actionCommonProperties(GravityEngineManager.getInstance(activity).CommonProperties());

                        //用户属性公共属性
                        GravityEngineManager.getInstance(activity).userCommonProperties(GravityEngineManager.getInstance(activity).CommonProperties());


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        if (getInstance().mRewardVideoAd != null) {
            getInstance().mRewardVideoAd.load(activity);
        }

        // The channel receives the stored mActivity rather than the activity argument.
        mImpl.submitGameData(mActivity, qxRoleData);
    }

    /**
     * 注销（切换账号）
     *
     * @param context
     */
    @Override
    public void logout(Activity context) {
        if (mImpl != null) {
            mImpl.logout(context);
            // The logout event is tracked only when the app id from getYinLiAppId is configured,
            // and only after the channel logout.
            if (!TextUtils.isEmpty(ConfigINIUtil.getYinLiAppId(mActivity))) {
                GravityEngineManager.getInstance(context).trackLogout();
            }
        }
        // Any scheduled rating prompt from goodComment is closed, so it does not appear for the
        // next account.
        if (GoodCommentInfo.getInstance().getGoodComment() != null) {
            LoggerUtil.d("---退出账号登陆---清除好评定时器");
            GoodCommentInfo.getInstance().getGoodComment().closeGoodComment();
        }
    }

    /**
     * 开启客服小程序的方法
     */

    public void openCustomerServiceMiniProgram(Activity activity) {
        // The URL is built from the channel user id and the stored role, then opened through an
        // ACTION_VIEW intent, so some installed app must handle it.
        if (mQxRoleData != null) {
            String customerServiceMiniProgramUrl = ApiClient.getInstance(activity).getCustomerServiceMiniProgramUrl(getUserId(), mQxRoleData);
            FLoggerUtil.d("拼接客服url：" + customerServiceMiniProgramUrl);
            Uri uri = Uri.parse(customerServiceMiniProgramUrl);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            ToastUtil.getToastUtil().showToast("请先上报角色登录信息");
        }
    }

    /**
     * 创建角色时调用
     *
     * @param qxRoleData
     */
    @Override
    public void roleCreate(final Activity activity, final QxRoleData qxRoleData) {
        // Set before the creation-time check. An empty creation time only produces a toast and
        // does not stop the reports.
        isSubmitData = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(qxRoleData.getRoleCTime())) {
                    ToastUtil.getToastUtil().showToast("角色创建时间不能为空！");
                }
            }
        });
        //聚合融合sdk上报
        if (mAdvertImpl != null) {
            // Ad channels get the GAME_CREATE_ROLE report first, then the channel's own
            // IRoleDataAnaly hook runs.
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, qxRoleData);
        }

        //渠道自身的上报
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleCreate(activity, qxRoleData);
        }
        //创建角色成功后再上报一次角色登录
        ApiClient.getInstance(activity).roleCreate(qxRoleData, null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // Only on code 0 is registration tracked and a role login sent. The role login is
                // sent with no callback.
                if (result.code == 0) {
                    if (!TextUtils.isEmpty(ConfigINIUtil.getYinLiAppId(mActivity))) {
                        GravityEngineManager.getInstance(activity).trackRegister();
                    }
                    ApiClient.getInstance(activity).roleLogin(qxRoleData, null, null);
                }
            }
        });
    }

    /**
     * 角色升级调用
     *
     * @param activity
     * @param qxRoleData
     */
    public void roleLevelUp(final Activity activity, final QxRoleData qxRoleData) {
        // Ad and channel reports go out at once. The server level update then runs on a separate
        // thread.
        roleLevelUpdate(activity, qxRoleData);

        // A fresh thread gets its own Looper. The request answers on the main thread, so the
        // Looper is quit before it loops, and the thread ends once the request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this new thread a Looper before the request is made.
                Looper.prepare();
                try {
                    ApiClient.getInstance(activity).roleLevelUpdate(qxRoleData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 设置用户ID到静态全局
     *
     * @param userId
     */
    public void sysUserId(String userId) {
        // Writes the id into the QxUser singleton. pay and the ad timer read it from there.
        QxUser.getInstance().userId = userId;
    }

    /**************生命周期***************/
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once on the first onStart that has ad reporting, then reused.
     */
    private Runnable timerRunnable;


    @Override
    public void onStart(Activity activity) {
        // The channel's onStart runs before the stored secret callback, and both run before the ad
        // timer starts.
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStart(activity);
        }
        // The stored secret callback fires once, on the first onStart after the agreement activity.
        if (secretCallback != null) {
            Callback1 afterAgree = secretCallback;
            secretCallback = null;
            afterAgree.onCallBack(true);
        }
        //广告上报开启定时器
        if (mAdvertImpl != null) {
            // Old success records for register and pay events are cleaned up on each start, before
            // checking cached events begins.
            BaseAdvert.checkSuccessCacheAndDeleteOldEvent(activity, "success_reported_ids_register");
            BaseAdvert.checkSuccessCacheAndDeleteOldEvent(activity, "success_reported_ids_pay");

            if (timerRunnable == null) {
                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 用户已经登录时才检查待上报的缓存事件
                        if (!TextUtils.isEmpty(QxUser.getInstance().userId)) {
                            BaseAdvert.checkCacheEvent(activity, "ready_to_query_ids_register");
                            BaseAdvert.checkCacheEvent(activity, "ready_to_query_ids_pay");
                        }

                        handler.postDelayed(this, 60 * 1000); // 60秒后再次执行
                    }
                };
            }
            // onStop removes the pending run. For example, start, then stop, then start runs the
            // check at each start and then every 60 seconds while started. Two onStart calls with
            // no onStop between them leave two posting chains, and one removeCallbacks in onStop
            // clears both.
            handler.post(timerRunnable); // 开始执行循环
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onRestart(activity);
        }
    }

    /**
     * Created and first acquired in init, and stays null before that, which the null check in
     * onResume allows for.
     */
    PowerManager.WakeLock mwakeLock;

    @Override
    public void onResume(Activity activity) {
        // Ad observers get ON_RESUME before the channel's own onResume.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_RESUME, null);
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onResume(activity);
            Log.i("commonsdk", "sdk.onResume");
        }
        if (mwakeLock != null && !mwakeLock.isHeld()) {
            // acquire is called only when the lock is not held, so the single release in
            // onDestroy frees it.
            mwakeLock.acquire();
        }
    }

    @Override
    public void
    onPause(Activity activity) {
        // Ad observers get ON_PAUSE before the channel's onPause.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_PAUSE, null);
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onPause(activity);
            Log.i("commonsdk", "sdk.onPause");
        }
    }

    @Override
    public void onStop(Activity activity) {
        // The channel's onStop runs first. The ad retry timer is then stopped so it does not run
        // while the activity is stopped.
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStop(activity);
        }
        if (mAdvertImpl != null) {
            //移除定时器任务
            if (timerRunnable != null) {
                handler.removeCallbacks(timerRunnable);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // For the "appGame" type, none of the cleanup below runs: no channel onDestroy, no
        // wake-lock release and no init reset.
        if (ConfigManager.getInstance().getGameTypeStr(activity).equals("appGame")) {
            return;
        }
        // Cleared first, so pay, hasExitView and login treat the SDK as uninitialised until init
        // runs again.
        isInitOK = false;
        UpdaterManager.getInstance(activity).onDestory();
        HeartbeatApi.onDestroy();
        ApiLogReport.onDestroy();

        mImpl.onDestroy(activity);
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_DESTROY, null);
        }
        // Released only when held. This call dereferences the lock directly, so init must have
        // created it.
        if (mwakeLock.isHeld()) {
            mwakeLock.release();
        }
        if (mActivity != null) {
            // Finishes the stored activity, which may differ from the one passed in, and drops the
            // static reference.
            mActivity.finish();
            mActivity = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onNewIntent(intent);
        }
    }

    /**************生命周期***************/


    @Override
    public void roleLevelUpdate(Activity context, QxRoleData qxRoleData) {
        // Ad channels get GAME_UPDATE_LEVEL. The channel's IRoleDataAnaly hook follows only when
        // the channel implements it.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.GAME_UPDATE_LEVEL, qxRoleData);
        }
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleLevelUpdate(context, qxRoleData);
        }
    }

    @Override
    public String getUserId() {
        // Delegates directly to the channel, so this requires a loaded channel.
        return mImpl.getUserId();
    }

    @Override
    public String getPlatformVersion() {
        return mImpl.getPlatformVersion();
    }

    @Override
    public String getPlatformName() {
        return mImpl.getPlatformName();
    }

    /**
     * 退出时是否需要退出界面
     *
     * @return
     */
    @Override
    public boolean hasExitView() {
        // Before channel init has been posted, the game is told no exit screen exists.
        if (!isInitOK) {
            Log.d("commonsdk", "初始化失败，hasExitView return false");
            return false;
        }
        return mImpl.hasExitView();
    }

    @Override
    public boolean isNeedChargeSign() {
        // Delegates to the channel. The same flag selects the order route in commonMakeOrder.
        return mImpl.isNeedChargeSign();
    }


    /**
     * 打开切换环境的对话框
     */
    public void go2SwitchEnvironment(Activity activity) {
        MySwitchEnvironmentDialog switchEnvironmentDialog = new MySwitchEnvironmentDialog();
        switchEnvironmentDialog.setActivity(activity);
        // Shown as a fragment under the tag "switchEnvironment".
        switchEnvironmentDialog.show(activity.getFragmentManager(), "switchEnvironment");
    }

    /*是否App游戏*/
    private boolean isAppGame = false;
    /**
     * Shared preferences key under which the last login's guid is cached for app games.
     */
    private String appGameUserIdCacheKey = "qxyx_guid"; //APP游戏客户端的约定

    /*相关的回调，下列所有逻辑都是为了App游戏做的*/
    private void appGameExecute(Activity activity, int callBackType, QxUser gowanUser) {
        // Type 0 is init success and type 1 is login success. Any other value does nothing.
        switch (callBackType) {
            case 0: //初始化成功
                // For the "appGame" client type, a guid cached by an earlier login starts login
                // automatically, with no call from the game.
                if (ConfigJsonCatchUtil.getClientTypeString(activity).equals("appGame")) {
                    isAppGame = true;
                    //APP游戏采用单独的缓存字段
                    if (!TextUtils.isEmpty(SpUtils.getStringValue(activity, appGameUserIdCacheKey))) {
                        //满足登录条件，直接执行登录，不需要额外的处理
                        this.login(activity);
                    }
                }
                break;
            case 1: //登录成功
                // Only app games cache the guid, and isAppGame is set only by the init-success
                // branch.
                if (!isAppGame) {
                    return;
                }
                /*缓存本次登录返回的guid，供App游戏使用*/
                String theRealUserId = gowanUser.guid;
                // An empty guid leaves the previously cached value in place.
                if (!TextUtils.isEmpty(theRealUserId)) {
                    SpUtils.setStringValue(activity, appGameUserIdCacheKey, theRealUserId);
                }
                break;
            default:
                break;
        }
    }

    // 通用的渠道回调
    private QxSDK.QxSDKListener setPlatformSdkCallBackCenter(final QxSDK.QxSDKListener commonSdkCallBack) {
        // Wraps the game's listener. Most events pass straight through, while init success, login
        // success and exit add work before or after the game's callback.
        return new QxSDK.QxSDKListener() {
            @Override
            public void onInitFailed(int code, String msg) {
                commonSdkCallBack.onInitFailed(code, msg);
            }

            @Override
            public void onInitSuccess() {
                // The auto-login for app games starts here, before the game's own onInitSuccess
                // runs.
                appGameExecute(mActivity, 0, null);
                commonSdkCallBack.onInitSuccess();
            }

            @Override
            public void onLogout() {
                commonSdkCallBack.onLogout();
            }

            @Override
            public void onLoginSuccess(QxUser gowanUser) {
                // The guid is cached before any register or login reports are made.
                appGameExecute(mActivity, 1, gowanUser);

                String isRegisterStr = gowanUser.isRegister;
                String userId = gowanUser.userId;

                LoggerUtil.d("TeaLog---Gowan 登录数据:" + gowanUser.toString());
                LoggerUtil.d("TeaLog---LocalConfig.testAd:" + LocalConfig.testAd);
                //新注册用户（或测试广告开关打开时）上报注册事件
                if (isRegisterStr.equals("1") || LocalConfig.testAd) {
                    if(mAdvertImpl != null){
                        LoggerUtil.d("TeaLog---mAdvertImpl:" + mAdvertImpl);
                        String uuid = UUID.randomUUID().toString();
                        JSONObject uuidObj = new JSONObject();
                        try {
                            uuidObj.put("register_uuid", uuid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //注册事件存储
                        BaseAdvert.setCacheEvent(mActivity, uuid, uuidObj.toString(), "ready_to_query_ids_register");
                        //打点已将注册事件存到缓存区
                        LogReportUtil.getInstance().addLog("register", "set_cache_event_ready_to_query_ids_register", gowanUser.toString());

                        //立即进行上报一次
                        mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_REGISTER, uuidObj);
                    }
                }

                if (mAdvertImpl != null) {
                    // Two separate reports follow every login: SDK_LOGIN and then SDK_USER_ID,
                    // both with the user id as payload.
                    mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_LOGIN, userId);
                }

                //聚合融合sdk上报
                if (mAdvertImpl != null) {
                    mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_USER_ID, userId);
                }

                //好评激励
                goodComment(mActivity);

                // The game hears about the login only after caching, ad reports and the rating
                // check request have been started.
                commonSdkCallBack.onLoginSuccess(gowanUser);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                commonSdkCallBack.onLoginFailed(code, msg);
            }

            @Override
            public void onPaySuccess(QxOrder order) {
                commonSdkCallBack.onPaySuccess(order);
            }

            @Override
            public void onPayFailed(int code, String msg) {
                commonSdkCallBack.onPayFailed(code, msg);
            }


            @Override
            public void onExitSuccess() {
                // The game's exit callback runs first. The task's activities are finished on API
                // 16 and above, and then the process is ended.
                commonSdkCallBack.onExitSuccess();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mActivity.finishAffinity();
                }

                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
    }


    /**
     * The wrapped listener built in init. downTime, EventHandler and PlatformCallbackImpl all
     * report through it.
     */
    public QxSDK.QxSDKListener mQxsdkListener;

    /**
     * 好评激励：登录后查询好评配置（get_info），按配置的时机与次数弹出好评弹窗
     */
    public void goodComment(final Activity activity) {
        // Called after every login success. It requests the rating-prompt settings and hands them
        // to a new GoodComment.
        ApiClient.getInstance(activity).goodCommentInfo(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // A non-zero code, empty data or a finishing activity ends the request without a
                // prompt.
                if (result.code != 0 || TextUtils.isEmpty(result.data) || activity.isFinishing()) {
                    LoggerUtil.d("goodComment-无好评配置:" + result.msg);
                    return;
                }
                try {
                    JSONObject info = new JSONObject(result.data);
                    GoodCommentInfo goodCommentInfo = GoodCommentInfo.getInstance();
                    goodCommentInfo.setDisplay_node(info.optInt("display_node"));
                    goodCommentInfo.setTitle(info.optString("title"));
                    goodCommentInfo.setContent(info.optString("content"));
                    goodCommentInfo.setComment_img(info.optString("comment_img"));
                    // screenshot_img defaults to null when absent. channel defaults to the
                    // channel's platform name.
                    goodCommentInfo.setScreenshot_img(info.optString("screenshot_img", null));
                    goodCommentInfo.setAppraise_url(info.optString("appraise_url"));
                    goodCommentInfo.setDisplay_times(info.optInt("display_times"));
                    goodCommentInfo.setUser_id(info.optInt("user_id"));
                    goodCommentInfo.setIs_screenshot(info.optInt("is_screenshot"));
                    goodCommentInfo.setChannel(info.optString("channel", getPlatformName()));
                    GoodComment goodComment = new GoodComment();
                    // The prompt is stored in GoodCommentInfo so that logout can close it.
                    goodCommentInfo.setGoodComment(goodComment);
                    goodComment.goGoodComment(activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建激励广告
     *
     * @param activity
     * @param adInfo   广告ID信息
     * @param listener 回调
     * @return
     */
    public QxRewardVideoAd CreateRewardVideoAd(Activity activity, QxAdInfo adInfo, QxAdRewardVideoListener listener) {
        // Delegates to AdMonetizeApi. The result is returned as-is, and nothing here stores it in
        // mRewardVideoAd.
        return AdMonetizeApi.getInstance().CreateRewardVideoAd(activity,adInfo,listener);
    }

    /**
     * 创建信息流Banner广告
     * @param activity  Activity
     * @param adInfo    广告ID信息
     * @param style     Banner样式
     * @param container 在哪个容器上增加
     * @param listener 回调
     * @return
     */
    public QxBannerView CreateBannerAd(Activity activity, QxAdInfo adInfo, QxBannerStyle style, FrameLayout container, QxAdListener listener) {
        // Delegates to AdMonetizeApi with the caller's container and style.
        return AdMonetizeApi.getInstance().CreateBannerAd(activity,adInfo,style,container,listener);
    }

    /**
     * 创建插屏广告
     * @param activity  Activity
     * @param adInfo    广告ID信息
     * @param listener 回调
     * @return
     */
    public QxInterstitialAd CreateInterstitialAd(Activity activity, QxAdInfo adInfo, QxAdListener listener) {
        // Delegates to AdMonetizeApi and returns its interstitial unchanged.
        return AdMonetizeApi.getInstance().CreateInterstitialAd(activity,adInfo,listener);
    }

    /**
     * 创建开屏广告
     * @param activity  Activity
     * @param container    组件广告容器
     * @param listener 回调
     * @return
     */
    public QxSplashAd CreateSplashAd(Activity activity, FrameLayout container, QxSplashExListener listener) {
        // Delegates to AdMonetizeApi with the caller's container.
        return AdMonetizeApi.getInstance().CreateSplashAd(activity,container,listener);
    }
}
