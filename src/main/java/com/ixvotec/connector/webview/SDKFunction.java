/*
 * Bridges a game page running in GameWebView to the QxSDK platform and to a rewarded-video ad
 * module. JavaScript calls commonNativeMethod with a numeric-string action id, a data string and a
 * token; each action is moved onto the UI thread and forwarded to QxSDK, while the token is kept
 * in a field for that kind of action. Results go back later through clientToJs, which picks up the
 * stored token and calls the page's global jsBridge function with a JSON object; ad rewards build
 * the same shape directly. isLogining and a delayed retry keep login from running twice or before
 * the activity reports the SDK as initialised.
 */
package com.ixvotec.connector.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.ixvotec.connector.GameActivity;
import com.ixvotec.connector.webview.module.AdmonetizeApi;
import com.evvanor.common.QxSDK;
import com.evvanor.common.feature.QxAdRewardVideoListener;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.PhoneInfoManager;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏和SDK相关功能类
 */
public class SDKFunction {
    private final String TAG = "SDKFunction";

    /**
     * Owns the rewarded-video ad; its mRewardVideoAd field is read by initThirdSDK and the
     * AD_SERVICE case and may stay null when no ad is available.
     */
    private AdmonetizeApi mAdmonetizeApi;

    private GameActivity mActivity;
    private GameWebView mWebView;

    /**
     * Action ids the page sends as the first argument of commonNativeMethod; the string switch
     * matches them by content, so the page must send exactly these texts.
     */
    public final static String SUBMIT_DATA = "2";//提交角色数据

    public final static String PAY = "3";//充值

    public final static String LOGOUT = "4";//注销

    public final static String FORUM = "5";//论坛

    public final static String REAL_NAME = "6";//实名认证

    public final static String EXIT = "7";//退出

    public final static String BE_REPLACED = "8";//账号在其他地方登录

    public final static String LOGIN = "1";//登录

    public final static String AD_SERVICE = "11";//观看视频广告

    public final static String EXTRA = "10";//更多内容

    /**
     * Tokens the page passed with the last request of each kind; clientToJs sends the matching one
     * back so the page can pair a reply with its request, and a newer request of the same kind
     * overwrites the older token.
     */
    private String loginToken;
    private String logoutToken;
    private String chargeToken;
    private String extraToken;

    /**
     * Raw order JSON of the last PAY request; clientToJs returns it as the param of the pay reply
     * in place of whatever data its caller passes.
     */
    private String chargeInfo;

    /**
     * Set on entering LOGIN; cleared one second after clientToJs handles a login result, and just
     * before each retry while the SDK is still uninitialised.
     */
    private boolean isLogining = false;//false说明没有进入登录，防止多次点击登录出现多次回调
    /**
     * Created on the main looper by the first LOGIN that arrives before isSDKInit, then reused for
     * every later retry.
     */
    Handler mHandler;

    /**
     * Ad setup starts during construction, so the activity passed in must already be able to serve
     * the ad module.
     */
    public SDKFunction(GameActivity activity, GameWebView webView) {
        mActivity = activity;
        mWebView = webView;
        mAdmonetizeApi = new AdmonetizeApi();
        initThirdSDK();
        isLogining = false;
    }

    /**
     * 初始化第三方SDK
     */
    private void initThirdSDK() {
        // 初始化视频广告
        mAdmonetizeApi.initAdmonetize(mActivity);
        // Each retry calls initAdmonetize again; the loop stops as soon as isSDKInit is true, even
        // if no ad was produced.
        if (mAdmonetizeApi.mRewardVideoAd == null && !mActivity.isSDKInit) {
            //防止SDK尚未初始化成功，1s刷新一次；初始化后仍为空（没有广告）则不再重试
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initThirdSDK();
                }
            }, 1000);
        }
    }

    // region JavaScript交互的原生方法
    @JavascriptInterface
    public void commonNativeMethod(final String nativeMethodId, final String nativeMethodData, final String token) {
        // JavascriptInterface methods run on the WebView's JavaScript thread rather than the UI
        // thread, which is why the SDK calls below are wrapped in runOnUiThread.
        LoggerUtil.d(TAG, "nativeMethodId:" + nativeMethodId + " nativeMethodData:" + nativeMethodData + " token:" + token);
        // An id that matches no constant is ignored; a null id throws, since a string switch
        // cannot take null.
        switch (nativeMethodId) {
            case SUBMIT_DATA: //提交用户角色信息
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(nativeMethodData);
                    }
                });
                break;
            case LOGIN: //登录
                // A second LOGIN while one is pending returns here without touching loginToken, so
                // the first request's token is the one answered.
                if (isLogining) return;
                isLogining = true;
                loginToken = token;
                // Before the SDK is ready the request is replayed every 500 ms: the handler clears
                // isLogining and re-enters this method, which sets the flag again and either
                // schedules another retry or proceeds. Example: SDK ready at 1.2 s gives retries
                // at 0.5 s and 1.0 s, and the one at 1.5 s reaches login.
                if (!mActivity.isSDKInit) {
                    if (mHandler == null) {
                        // The handler captures the arguments of the call that created it; because
                        // it is reused, every retry replays those first arguments.
                        mHandler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                isLogining = false;
                                commonNativeMethod(nativeMethodId, nativeMethodData, token);
                            }
                        };
                    }
                    mHandler.sendEmptyMessageDelayed(0, 500);
                    break;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QxSDK.getInstance().login(mActivity);
                    }
                });
                break;
            case PAY: //充值
                // Token and raw data are saved before the SDK call so that a later clientToJs(PAY,
                // ...) can answer with them.
                chargeToken = token;
                chargeInfo = nativeMethodData;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // createPayPram never throws; malformed JSON still yields an order, with
                        // unset fields, which is passed to pay.
                        QxSDK.getInstance().pay(mActivity, createPayPram(nativeMethodData));
                    }
                });

                break;
            case LOGOUT: //注销登陆
                logoutToken = token;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QxSDK.getInstance().logout(mActivity);
                    }
                });
                break;
            case EXIT: //退出
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK shows its own exit screen when it has one; otherwise the
                        // activity and process end through exit().
                        if (QxSDK.getInstance().hasExitView()) {
                            QxSDK.getInstance().showExitView(mActivity);
                        } else {
                            exit();
                        }
                    }
                });
                break;
            case BE_REPLACED:
                // One-button dialog; the callback compares the pressed label with the same text as
                // the button, so only that button reloads the game page.
                DialogUtil.showDialogView(mActivity,
                        "该账号已在其他地方登录",
                        "确定",
                        null,
                        new Callback1<String>() {
                            @Override
                            public void onCallBack(String name) {
                                if (name.equals("确定")) {
                                    mWebView.loadGameUrl();
                                }
                            }
                        });
                break;
            case EXTRA:
                // Answered at once: the page gets a jsBridge call with callback "10", a null param
                // and the token just saved.
                extraToken = token;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientToJs(EXTRA, EXTRA, null);
                    }
                });
                break;
            case AD_SERVICE:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no ad is loaded or ready, or the ad fails, nothing is sent to the
                        // page, so it receives no reply in those cases.
                        if (mAdmonetizeApi.mRewardVideoAd != null && mAdmonetizeApi.mRewardVideoAd.isReady()) {
                            mAdmonetizeApi.mRewardVideoAd.show(new QxAdRewardVideoListener() {
                                @Override
                                public void onAdClosed(boolean isFinish) {
                                    // Only a fully watched ad reports success; closing it early
                                    // sends no callback.
                                    if (!isFinish) return;
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject data = new JSONObject();
                                    try {
                                        // Same keys as clientToJs builds, except statusCode here
                                        // is the string "0" and param is a nested object rather
                                        // than a string.
                                        jsonObject.put("callback", nativeMethodId);
                                        jsonObject.put("token", token);
                                        data.put("statusCode", "0");
                                        data.put("status", "广告播放成功");
                                        jsonObject.put("param", data);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String callBackString = jsonObject.toString();
                                    Log.d(TAG, "callBackString:" + callBackString);
                                    // The JSON text is inserted as an object literal, e.g.
                                    // jsBridge({"callback":"11","token":"t","param":{...}}).
                                    mWebView.evaluateJavascript("javascript:jsBridge(" + callBackString + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailed(String errorCode, String errorMsg) {
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reports a role event from the page's JSON to QxSDK; invalid JSON is logged and dropped,
     * missing fields take the defaults given in each opt call, and time fields default to the
     * current Unix time in seconds.
     */
    public void submitGameData(String nativeMethodData) {
        QxRoleData roleData = new QxRoleData();
        JSONObject userInfo;

        try {
            userInfo = new JSONObject(nativeMethodData);
        } catch (Exception e) {
            LoggerUtil.d(TAG, e.toString());
            return;
        }
        // dataType picks the event: 2 role created, 3 role login, 4 level up; any other value,
        // including a missing key (0), fills roleData but reports nothing.
        int createType = userInfo.optInt("dataType", 0);

        roleData.setRoleId(userInfo.optString("roleId", "RoleId"));
        roleData.setRoleName(userInfo.optString("roleName", ""));
        roleData.setRoleLevel(userInfo.optString("roleLevel", "1"));
        roleData.setServceId(userInfo.optString("serverId", "1"));
        roleData.setServceName(userInfo.optString("serverName", "服务器名称"));
        roleData.setVipLevel(userInfo.optString("vipLevel", "0"));
        roleData.setUserMoney(userInfo.optString("userMoney"));
        String roleCTime = userInfo.optString("roleCTime", System.currentTimeMillis() / 1000 + "");

        // optString returns an empty string as sent, so an empty roleCTime is replaced here with
        // the current time in seconds, just as a missing one is.
        roleCTime = TextUtils.isEmpty(roleCTime) ? System.currentTimeMillis() / 1000 + "" : roleCTime;

        roleData.setRoleCTime(roleCTime);
        roleData.setGender(userInfo.optString("gender", "男"));
        roleData.setProfessionid(userInfo.optInt("professionId", 0));
        roleData.setProfession(userInfo.optString("profession", ""));
        roleData.setPower(userInfo.optInt("power", 0));
        roleData.setPartyid(userInfo.optInt("partyid", 0));
        roleData.setPartyname(userInfo.optString("partyname", ""));
        roleData.setPartyroleid(userInfo.optInt("partyroleid", 0));
        roleData.setPartyrolename(userInfo.optString("partyrolename", ""));
        roleData.setPay_total(userInfo.optString("payTotal"));
        roleData.setRoleLevelMTime(userInfo.optString("roleLevelUpTime", System.currentTimeMillis() / 1000 + ""));
        roleData.setTask_id(userInfo.optString("task_id"));
        roleData.setTask_name(userInfo.optString("task_name"));
        roleData.setStatus(userInfo.optString("task_status", "1"));
        roleData.setHonor_id(userInfo.optString("honor_id"));
        roleData.setHonor_name(userInfo.optString("honor_name"));
        // Without a userMoney key the value under banlance is used instead, or an empty string
        // when that is missing too.
        if (!userInfo.has("userMoney")) {
            roleData.setUserMoney(userInfo.optString("banlance", ""));
        }
        switch (createType) {
            case 2:
                QxSDK.getInstance().roleCreate(mActivity, roleData);
                break;
            case 3:
                QxSDK.getInstance().roleLogin(mActivity, roleData);
                break;
            case 4:
                QxSDK.getInstance().roleLevelUp(mActivity, roleData);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the activity and then ends the whole process, so nothing after this call runs.
     */
    private void exit() {
        mActivity.finish();
        System.exit(0);
    }

    // endregion

    public void clientToJs(String srcNativeMethodId, String jsMethodId, String jsMethodData) {
        Log.d(TAG, " jsMethodId:" + jsMethodId + " jsMethodData:" + jsMethodData);
        // A login result frees isLogining only after one second, so taps in that window are still
        // ignored; this runs before the mWebView check, so the flag is cleared even when nothing
        // is sent.
        if (srcNativeMethodId.equals(LOGIN)) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    isLogining = false;
                }
            };
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        if (mWebView == null) {
            return;
        }
        String token = null;
        JSONObject jsonData = new JSONObject();
        if (srcNativeMethodId == LOGIN) {
            token = loginToken;
        } else if (srcNativeMethodId == LOGOUT) {
            token = logoutToken;
        } else if (srcNativeMethodId == PAY) {
            token = chargeToken;
            jsMethodData = chargeInfo;
        } else if (srcNativeMethodId == EXTRA) {
            token = extraToken;
        }
        // Tokens are never cleared after use, so a second result of the same kind is sent with the
        // same token.
        if (TextUtils.isEmpty(token)) {
            LoggerUtil.d(TAG, "无token,不回调js");
            return;
        }
        try {
            jsonData.put("statusCode", 0);
            jsonData.put("param", jsMethodData);
            jsonData.put("token", token);
            jsonData.put("callback", jsMethodId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String callBackString = jsonData.toString();
        Log.d(TAG, "callBackString:" + callBackString);
        mWebView.evaluateJavascript("javascript:jsBridge(" + callBackString + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {

            }
        });
    }

    @JavascriptInterface
    public String getPhoneParam() {
        LoggerUtil.d(TAG, "js调用了收集手机信息");
        String phoneParam = prepareParam();
        LoggerUtil.d(TAG, "手机信息为:" + phoneParam);
        return phoneParam;
    }

    /**
     * os is fixed to "1" here; if one put fails, the fields added before it are still returned.
     */
    private String prepareParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", PhoneInfoManager.getImeiFitstCode(mActivity));
            jsonObject.put("mac", PhoneInfoManager.getMacAddress(mActivity));
            jsonObject.put("deviceId", PhoneInfoManager.getDeviceInfo());
            jsonObject.put("utma", PhoneInfoManager.getGenerateUtma());
            jsonObject.put("screen", PhoneInfoManager.getResolution(mActivity));
            jsonObject.put("brand", PhoneInfoManager.brand);
            jsonObject.put("model", PhoneInfoManager.model);
            jsonObject.put("os", "1");
            jsonObject.put("os_version", PhoneInfoManager.androidVersion);
            jsonObject.put("android_id", PhoneInfoManager.getAndroidId(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds the QxOrder from the page's pay JSON; a parse failure is only printed, leaving an
     * order with whatever fields were set before it.
     */
    private QxOrder createPayPram(String nativeMethodData) {
        QxOrder order = new QxOrder();
        try {
            JSONObject jsonObject = new JSONObject(nativeMethodData);

            order.setAmount(jsonObject.optInt("amount"));
            // The same amount fills both amount and sale amount; a missing amount becomes 0.
            order.setSaleAmount(jsonObject.optInt("amount"));
            // 商品ID
            order.setProductId(jsonObject.optString("cpProductId"));
            order.setProductName(jsonObject.optString("productName"));
            order.setCallbackURL(jsonObject.optString("callbackURL"));
            // 透传信息
            order.setCallBackInfo(jsonObject.optString("callbackInfo"));
            // 描述
            order.setDes(jsonObject.optString("chargeDesc"));
            // 将信息传递给平台
            order.setServerId(jsonObject.optString("serverId"));
            order.setServerName(jsonObject.optString("serverName"));
            order.setRoleName(jsonObject.optString("roleName"));
            order.setRoleId(jsonObject.optString("roleId"));
            order.setRate(jsonObject.optInt("rate"));
            order.setRoleLevel(jsonObject.optString("roleLevel"));
            order.setSociaty(jsonObject.optString("sociaty"));
            String lastMoney = jsonObject.optString("lastMoney");
            // lastMoney falls back to "1" when absent or empty.
            lastMoney = TextUtils.isEmpty(lastMoney) ? "1" :  jsonObject.optString("lastMoney");
            order.setLastMoney(lastMoney);
            order.setVipLevel(jsonObject.optString("vipLevel"));
            // buyNum falls back to 1 when absent.
            order.setChargeMount(jsonObject.optInt("buyNum", 1));
            order.setCpOrderId(jsonObject.optString("cpOrderId"));
            String orderD = jsonObject.optString("orderId");
            // Accepts orderId or order_id, with orderId taking priority; e.g. {"order_id":"A1"}
            // gives A1, while both keys present gives the orderId value.
            orderD = TextUtils.isEmpty(orderD) ? jsonObject.optString("order_id") : jsonObject.optString("orderId");
            order.setOrderId(orderD);
            order.setTime(jsonObject.optString("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }
}
