/*
 * Bridges the QxSDK plugin interfaces to the channel SDK's Api singleton. init registers a
 * HubAction listener whose callbacks turn channel login, logout, pay and quit results into calls
 * on the IPlatformCallback and QxSDKListener passed to init. login, pay, logout and showExitView
 * forward the latest Activity to Api, while submitGameData, roleCreate and roleLevelUpdate map
 * QxRoleData into GameEventInfo uploads. init has to run first: login does nothing until it
 * finishes, and the callbacks use the objects it stores. The logout flag and the last order are
 * shared between the request methods and the listener.
 */
package com.evvanor.channel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.evvanor.channel.Utils.HubActionAdapter;
import com.evvanor.common.QxSDK;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.distribute.IActivityCycle;
import com.evvanor.common.service.distribute.IApplication;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IPlatformCallback;
import com.evvanor.common.service.distribute.IRoleDataAnaly;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelApi implements IChannel, IActivityCycle, IApplication, IRoleDataAnaly {

    /**
     * Plugin callback stored by init; it receives login successes and pay results from the
     * listener.
     */
    protected IPlatformCallback implCallback;
    private Activity mActivity;
    /**
     * Set only at the very end of init; login is ignored while it is false.
     */
    private boolean inited = false;
    /**
     * Listener stored by init; it is told of init success, logout and a confirmed exit.
     */
    private QxSDK.QxSDKListener mBack;
    private HubAction mAction;
    /**
     * Set when the channel reports a logout, so the next successful login is reported 2000 ms
     * late; it is cleared as soon as that delayed report is scheduled.
     */
    private boolean logout = false;
    /**
     * Order from the most recent pay call; onPay reports the channel result against whichever
     * order was stored last.
     */
    private QxOrder mOrder;

    /**
     * Debug mode has no effect on this channel.
     */
    public void setDebug(boolean isDebug) {

    }

    @Override
    public void initBeforeSDKAPI(Activity activity, final Callback1 callback) {
        // No channel work is needed before the SDK API, so the callback gets true at once.
        callback.onCallBack(true);
    }

    /**
     *  Channel初始化（比如参数检查，初始化等）
     *
     * @param activity 主Activity
     * @param commonSdkInitInfo 渠道初始化信息
     * @param callBack 初始化回调
     * @param iCallback 插件回调对象
     */
    public void init(final Activity activity, QxInitParams commonSdkInitInfo, final QxSDK.QxSDKListener callBack, IPlatformCallback iCallback) {
        // These three fields are read later by the listener and by login, so they are stored
        // before the listener is created.
        this.mActivity = activity;
        this.mBack = callBack;
        this.implCallback = iCallback;
        LoggerUtil.d("渠道初始化");
        Api.getInstance().splashCreate(mActivity);
        //设置厂商回调
        mAction = new HubActionAdapter() {
            /**
             * 登录回调
             */
            @Override
            public void onLogin(int code, String errorMessage, UserInfo data) {
                // data is dereferenced only when code is 0, so a failed login that carries null
                // data can still be logged.
                LoggerUtil.d("onLogin:" + (code == 0 ? data.toString() : "fail:" + code));
                // 登录成功，将userId、token信息交给游戏服务器验证用户身份；
                // 登录失败则延时重新触发login()方法
                if (code == 0) {
                    final String account = data.getUid();
                    final String token = data.getToken();
                    // On success, the channel uid and token are wrapped as user_id and
                    // channel_token, and the uid is also passed as the account.
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("user_id", account);
                        ob.put("channel_token", token);
                        if(logout){
                            // new Handler() binds to the calling thread's Looper, so this callback
                            // must arrive on a thread that has one; after a logout the success is
                            // posted 2000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    implCallback.onLoginSuccess(account, "", ob, null, null);
                                }
                            }, 2000);logout = false;
                        }else {
                            implCallback.onLoginSuccess(account, "", ob, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-zero code retries login after 1500 ms with the stored activity, and
                    // every further failure schedules another retry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login(mActivity);
                        }
                    }, 1500);
                }
            }

            /**
             * 注销回调
             */
            @Override
            public void onLogout(int code) {
                // Only the flag is set here; the delay itself is applied in the next onLogin.
                logout =true;
                mBack.onLogout();
            }

            /**
             * 支付回调
             */
            @Override
            public void onPay(int code, String errorMessage, PayInfo data) {
                // The channel's code is passed on unchanged along with the stored order;
                // errorMessage and the PayInfo are not forwarded.
                implCallback.onPayFinish(code, mOrder);
            }


            /**
             * 退出回调
             *
             * @param isThreeChannelsHasExitDialog true 时通知游戏退出
             */
            @Override
            public void onQuit(boolean isThreeChannelsHasExitDialog) {
                // When the flag is false, nothing is sent to the game.
                if (isThreeChannelsHasExitDialog) {
                    mBack.onExitSuccess();
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean isShowingSdkUi) {
            }
        };

        // inited is set only after onInitSuccess returns, so a login called synchronously from
        // inside that callback is skipped.
        Api.getInstance().register(mAction);
        mBack.onInitSuccess();
        inited = true;
    }

    @Override
    public void login(Activity activity) {
        // Stored so that the retry in onLogin and later Api calls use the newest activity.
        this.mActivity = activity;
        if (inited) {
            LoggerUtil.d("渠道登陆");
            Api.getInstance().login(mActivity);
        }
    }

    /**
     * 渠道支付
     * @param activity
     * @param chargeInfo
     */
    @Override
    public void pay(Activity activity, final QxOrder chargeInfo) {
        this.mActivity = activity;
        this.mOrder = chargeInfo;
        LoggerUtil.d("mumu-pay:" + chargeInfo);
        LoggerUtil.d("渠道支付");
        // Each order is sent as a single item whose unit, order and actual prices all equal the
        // order amount, in CNY.
        PayInfo payInfo = new PayInfo();
        payInfo.setGameOrderId(chargeInfo.getOrderId());
        payInfo.setGoodsId(chargeInfo.getProductId());
        payInfo.setGoodsName(chargeInfo.getProductName());
        payInfo.setGoodsCount(1);
        payInfo.setGoodsPrice(chargeInfo.getAmount());
        payInfo.setOrderPrice(chargeInfo.getAmount());
        payInfo.setActualPrice(chargeInfo.getAmount());
        payInfo.setCurrency("CNY");
        payInfo.setNotifyUrl("https://sdk-api.example/index.php/notify/index/channel/mumu");
        // The game id and order id are joined by two pipe characters; for example, game id 7 and
        // order A1 give "7||A1".
        payInfo.setReserved(CommonSdkClientConfigInfo.getInstance().getGameId() + "||" + chargeInfo.getOrderId());
        Api.getInstance().pay(mActivity, payInfo);
    }

    /**
     * 渠道退出应用接口（包含退出界面显示）
     */
    public boolean showExitView(Activity activity) {
        // Api.quit gets the activity stored by the last init, login, pay or logout call; the
        // user's choice comes back later through onQuit.
        Api.getInstance().quit(mActivity);
        return true;
    }

    /**
     * 渠道是否有退出界面
     */
    public boolean hasExitView() {
        return true;
    }

    /**
     * 渠道的注销接口（注意：是切换账号的功能）
     */
    public void logout(Activity activity) {
        this.mActivity = activity;
        // This is the channel's account switch: the result returns through onLogout and then,
        // after a new login, through onLogin with the 2000 ms delay.
        Api.getInstance().logout(mActivity);
    }

    public String getUserId(){
        // The id comes from the QxUser singleton, not from the channel.
        return QxUser.getInstance().userId;
    }

    /**
     * 渠道的onResume接口
     */
    public void onResume(Activity activity) {

    }

    /**
     * 渠道的onDestroy接口
     */
    public void onDestroy(Activity activity) {
        // If init never ran, mAction is null and nothing is unregistered.
        if (null != mAction) {
            Api.getInstance().unregister(mAction);
        }
    }

    /**
     * 以下接口本渠道无需处理
     */
    public void onStart(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    public void onConfigurationChanged(Configuration newConfig){}

    /**
     * 是否需要根据订单号 从渠道获取验证签名 ，然后再进行支付
     */
    public boolean isNeedChargeSign() {
        return false;
    }

    /**
     * Fixed name and version strings that identify this channel to the plugin layer.
     */
    public String getPlatformName() {
        return "mumu";
    }

    public String getPlatformVersion() {
        return "1.0.8";
    }

    public void applicationOnCreate(Application application) {
        // Both Api application hooks run from applicationOnCreate, with attach before create.
        Api.getInstance().applicationAttach(application);
        Api.getInstance().applicationCreate(application);

    }

    public void attachBaseContext(Application application, Context base) {
        // Installs MultiDex on the base context so that classes in secondary dex files can load on
        // Android versions without native multidex support.
        MultiDex.install(base);
    }

    /**
     * 渠道上报 其他角色data
     * @param activity
     * @param data
     */
    @Override
    public void submitGameData(final Activity activity,final QxRoleData data) {
        // Sent as a LOGIN_SUCCESS event; roleCreate and roleLevelUpdate use the same field mapping
        // with ROLE_CREATE_SUCCESS and ROLE_UPGRADE instead.
        LoggerUtil.d("mumu-submitGameData:"+data);
        // Level, power, VIP level and money that are not whole numbers are sent as 0.
        GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(GameEventType.LOGIN_SUCCESS)
                .roleId(data.getRoleId())
                .roleName(data.getRoleName())
                .roleLevel(number(data.getRoleLevel()))
                .serverId(data.getServceId())
                .serverName(data.getServceName())
                .roleType(data.getRoleName())
                .partyName(data.getPartyname())
                .powerNum(number(data.getPower()))
                .gameVipLevel(number(data.getVipLevel()))
                .gameMoney(number(data.getUserMoney()))
                .build();
        //只建议传一个游戏事件信息
        Api.getInstance().uploadGameEventInfo(activity,gameEventInfo);
    }

    /**
     * 渠道上报 新创角色data
     * @param activity
     * @param data
     */
    @Override
    public void roleCreate(Activity activity, QxRoleData data) {
        LoggerUtil.d("mumu-roleCreate:"+data);
        // Same mapping as submitGameData, tagged ROLE_CREATE_SUCCESS.
        GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(GameEventType.ROLE_CREATE_SUCCESS)
                .roleId(data.getRoleId())
                .roleName(data.getRoleName())
                .roleLevel(number(data.getRoleLevel()))
                .serverId(data.getServceId())
                .serverName(data.getServceName())
                .roleType(data.getRoleName())
                .partyName(data.getPartyname())
                .powerNum(number(data.getPower()))
                .gameVipLevel(number(data.getVipLevel()))
                .gameMoney(number(data.getUserMoney()))
                .build();
        //只建议传一个游戏事件信息
        Api.getInstance().uploadGameEventInfo(activity,gameEventInfo);

    }

    /**
     * 渠道上报 等级变化data
     * @param activity
     * @param data
     */
    @Override
    public void roleLevelUpdate(Activity activity, QxRoleData data) {
        LoggerUtil.d("mumu-roleLevelUpdate:"+data);
        // Same mapping as submitGameData, tagged ROLE_UPGRADE, for a level change.
        GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(GameEventType.ROLE_UPGRADE)
                .roleId(data.getRoleId())
                .roleName(data.getRoleName())
                .roleLevel(number(data.getRoleLevel()))
                .serverId(data.getServceId())
                .serverName(data.getServceName())
                .roleType(data.getRoleName())
                .partyName(data.getPartyname())
                .powerNum(number(data.getPower()))
                .gameVipLevel(number(data.getVipLevel()))
                .gameMoney(number(data.getUserMoney()))
                .build();
        //只建议传一个游戏事件信息
        Api.getInstance().uploadGameEventInfo(activity,gameEventInfo);
    }

    /** The game's value as a whole number; 0 when it is none (such as "十级" or "12.5"). */
    private static long number(String value) {
        try {
            // parseLong accepts only an optional sign and digits, so "12" gives 12, while " 12",
            // null and values beyond Long.MAX_VALUE all throw NumberFormatException and give 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * resultInfoCallBack is never invoked here.
     */
    @Override
    public void getOrderId(QxOrder info, Activity activity, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {

    }
}
