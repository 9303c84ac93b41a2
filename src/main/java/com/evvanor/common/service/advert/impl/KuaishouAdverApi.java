/*
 * Forwards advert status events to the Kuaishou TurboAgent SDK from a lazily created singleton.
 * Register and purchase records are posted to the server through ApiClient.advertData on a cached
 * thread pool. APPLICATION_INIT reads the app id and name from a properties file, and SDK_INIT
 * initialises TurboAgent only when that step left sdkParams set, so APPLICATION_INIT must come
 * first. Pay events pass through the mPURCHASEFinish handler before the server post.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class KuaishouAdverApi implements AdvertSdkObserver {

    private static KuaishouAdverApi adverapiImpl = null;

    private String TAG = "KuaiShouAction";
    private Context mContext = null;

    String sdkParams;
    String[] params;
    String appId;
    String appNmae;

    ExecutorService executorService = Executors.newCachedThreadPool();

    public static KuaishouAdverApi getInstance() {
        if (adverapiImpl == null) {
            adverapiImpl = new KuaishouAdverApi();
        }
        return adverapiImpl;
    }

    private KuaishouAdverApi() {

    }

    @Override
    public void reportAdvertEvent(final Context mContext, AdvertStatusEnum type, Object data) {
        this.mContext = mContext;
        switch (type) {
            case APPLICATION_INIT: {
                Properties properties = new Properties();
                // The file is looked up as a classpath resource through the context's class.
                InputStream inputStream = mContext.getClass().getResourceAsStream("/META-INF/gowanConfig.properties");
                try {
                    properties.load(inputStream);
                    sdkParams = properties.getProperty("gowan_advert_params");
                    // gowan_advert_params is expected as "appId,appName". With fewer than two
                    // parts, or a missing key, sdkParams is cleared so SDK_INIT skips init.
                    params = sdkParams == null ? new String[0] : sdkParams.split(",");
                    // Example: "123,MyGame" gives appId "123" and appNmae "MyGame", and any parts
                    // after the second are ignored.
                    if (params.length >= 2) {
                        appId = params[0];
                        appNmae = params[1];
                    } else {
                        sdkParams = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SDK_INIT: {
                if (!TextUtils.isEmpty(sdkParams) && !sdkParams.equals("null")) {
                    Log.d("TeaLog", "Acme 快手参数：" + " AppId:" + appId + " AppName:" + appNmae);
                    final TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(mContext)
                            .setAppId(appId) // 传入快手 App ID
                            .setAppName(appNmae) // 传入快手 App 名称
                            .setEnableDebug(true) // 开启调试
                            .build();
                    TurboAgent.init(turboConfig);
                }
                // onAppActive runs even when init was skipped.
                TurboAgent.onAppActive();
                break;
            }
            case SDK_REGISTER: {
                TurboAgent.onRegister();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare attaches a Looper to this pool thread before the request,
                        // and Looper.loop then runs that thread's message queue.
                        Looper.prepare();
                        HashMap<String, String> mParams = new HashMap<String, String>();
                        mParams.put("type", "register");
                        mParams.put("platform_type", "kuaishou");
                        mParams.put("empower", "1");
                        ApiClient.getInstance(KuaishouAdverApi.this.mContext).advertData(mParams, new HttpsRequest.ResultInfoCallBack() {
                            @Override
                            public void onFinish(ResultInfo resultInfo) {
                                // A non-zero code is only left unlogged, and nothing retries the
                                // post.
                                if (resultInfo.code == 0) {
                                    Log.d("acme", "注册广告上报");
                                }
                            }
                        });
                        Looper.loop();
                    }
                });
                break;
            }
            case ON_RESUME: {
                TurboAgent.onPageResume();
                break;
            }
            case ON_PAUSE: {
                TurboAgent.onPagePause();
                break;
            }
            case GAME_CREATE_ROLE: {
                // data must be a QxRoleData here and for level updates. A non-numeric role level
                // makes Integer.parseInt throw NumberFormatException.
                TurboAgent.onGameCreateRole(((QxRoleData) data).getRoleName());
                break;
            }
            case GAME_UPDATE_LEVEL: {
                TurboAgent.onGameUpgradeRole(Integer.parseInt(((QxRoleData) data).getRoleLevel()));
                break;
            }
            case SDK_PAY_FINISH: {
                JSONObject orderData = (JSONObject) data;
                // This is integer division: an amount of 650 reports 6, and a missing amount
                // defaults to 100, which reports 1.
                TurboAgent.onPay(orderData.optInt("amount", 100) / 100);
                AdvertOrderManager.getInstance(mContext).cancelOrder();
                // The order JSON travels as msg.obj to the handler, which does the server post.
                Message message = new Message();
                message.obj = orderData;
                mPURCHASEFinish.sendMessage(message);
                break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the singleton, and handleMessage runs on that thread.
     */
    Handler mPURCHASEFinish = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final JSONObject mOrderData = (JSONObject) msg.obj;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    HashMap<String, String> mParams = new HashMap<String, String>();
                    mParams.put("type", "purchase");
                    mParams.put("platform_type", "kuaishou");
                    // Here a missing amount reads as 0, so order_amount is "0", whereas the
                    // TurboAgent call defaults to 100.
                    mParams.put("order_amount", "" + mOrderData.optInt("amount") / 100);
                    mParams.put("order_id", "" + mOrderData.optString("order_id"));
                    mParams.put("empower", "1");
                    ApiClient.getInstance(mContext).advertData(mParams, new HttpsRequest.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo resultInfo) {
                            if (resultInfo.code == 0) {
                                Log.d("acme", "充值广告上报");
                            }
                        }

                    });
                    Looper.loop();
                }
            });

        }
    };
}
