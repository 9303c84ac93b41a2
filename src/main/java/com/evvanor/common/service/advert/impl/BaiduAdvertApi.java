/*
 * Forwards SDK events to the Baidu action-tracking library and, for registration and payment, also
 * reports them to the backend through ApiClient.advertData. reportAdvertEvent is the single entry
 * point: it stores the latest Context, then APPLICATION_INIT loads the native library and
 * initialises BaiduAction without privacy consent, SDK_INIT turns consent on, and SDK_REGISTER and
 * SDK_PAY_FINISH log an action and send a backend report on a cached-pool thread. Payment data
 * first passes through a Handler bound to the Looper of the thread that creates the instance, and
 * only then reaches the pool. Events without a case are ignored.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度广告相关
 */
public class BaiduAdvertApi implements AdvertSdkObserver {

    private static BaiduAdvertApi advertApi;
    private Context mContext;


    /**
     * Creates the single instance on first use; mContext is set later by each reportAdvertEvent
     * call, not here.
     */
    public static BaiduAdvertApi getInstance() {
        if (advertApi == null) {
            advertApi = new BaiduAdvertApi();
        }
        return advertApi;
    }

    private BaiduAdvertApi() {

    }


    String set_id;
    String app_secret_key;
    String[] mrequestPermissions;
    /**
     * Receives the order JSON sent by SDK_PAY_FINISH and only hands it to a pool thread, where the
     * purchase report is built and sent.
     */
    Handler mPURCHASEFinish = new Handler() {
        public void handleMessage(Message msg) {
            final JSONObject jsonObject = (JSONObject) msg.obj;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Prepares a Looper for this worker thread before the request; Looper.loop()
                    // at the end then handles messages on this thread until that Looper is quit.
                    Looper.prepare();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("type", "purchase");
                    param.put("platform_type", "baidu");
                    //传订单金额
                    param.put("order_amount", jsonObject.optInt("amount") + "");
                    param.put("order_id", jsonObject.optString("order_id") + "");
                    param.put("empower", "1");
                    // mContext is whatever Context the most recent reportAdvertEvent call stored
                    // when this task runs.
                    ApiClient.getInstance(mContext).advertData(param, new HttpsRequest.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo resultInfo) {
                            // Only a result code of 0 is logged; other results are dropped.
                            if (resultInfo.code == 0) {
                                Log.d("gowan", "充值广告上报");

                            }

                        }
                    });
                    Looper.loop();
                }
            });
        }

    };
    /**
     * Field initialisers run in order, but the Handler reads this pool only when a message
     * arrives, after the constructor has finished.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum, Object statusData) {
        // Every event refreshes the shared Context used by the background report tasks.
        this.mContext = context;
        switch (statusEnum) {
            case APPLICATION_INIT:
                LoggerUtil.d("baidu---getBaiduAppId:" + ConfigJsonCatchUtil.getBaiduAppId(context));
                LoggerUtil.d("baidu---getBaiduAccessToken:" + ConfigJsonCatchUtil.getBaiduAccessToken(context));
                //尽量在Application被创建且接受条款之前调用
                System.loadLibrary("msaoaidsec");

                //关闭日志输出
                BaiduAction.setPrintLog(false);
                BaiduAction.enableClip(false);
                // Long.parseLong throws NumberFormatException when the cached app id is null or
                // not numeric, which ends initialisation at this step.
                BaiduAction.init(context, Long.parseLong(ConfigJsonCatchUtil.getBaiduAppId(context)),
                        ConfigJsonCatchUtil.getBaiduAccessToken(context));
                //无用户隐私信息授权
                BaiduAction.setPrivacyStatus(0);
                break;
            // Reverses the restricted settings made by APPLICATION_INIT: clipboard reading on and
            // privacy status 1.
            case SDK_INIT:
                //当用户同意用户隐私条款后
                BaiduAction.enableClip(true);
                //设置激活间隔
                BaiduAction.setActivateInterval(context, 7);
                //有用户隐私信息授权
                BaiduAction.setPrivacyStatus(1);
                break;
            // Only refreshes mContext, which the start of reportAdvertEvent has already done.
            case ON_RESUME:
                this.mContext = context;
                break;
            case SDK_REGISTER:
                //用户注册时调用
                BaiduAction.logAction("REGISTER");
                LoggerUtil.d("gowan-baidu-SDK_REGISTER");
                // The backend registration report runs on a pool thread so the caller is not
                // blocked by the request.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        HashMap<String, String> param = new HashMap<>();
                        param.put("type", "register");
                        param.put("platform_type", "baidu");
                        param.put("empower", "1");
                        ApiClient.getInstance(mContext).advertData(param, new HttpsRequest.ResultInfoCallBack() {
                            @Override
                            public void onFinish(ResultInfo resultInfo) {
                                if (resultInfo.code == 0) {
                                    Log.d("gowan", "广告注册上报");
                                }
                            }
                        });
                        Looper.loop();
                    }
                });

                break;
            case SDK_PAY_FINISH:
                //用户支付时调用 :purchase_money 为支付金额，整数型
                Log.d("gowan-baidu", "SDK_PAY_FINISH");
                // statusData must be a JSONObject here: another type throws ClassCastException,
                // and null makes optInt below throw NullPointerException.
                final JSONObject jsonObject = (JSONObject) statusData;
                JSONObject properties = new JSONObject();
                try {
                    // purchase_money is the integer amount, or 0 when amount is absent.
                    properties.put("purchase_money", jsonObject.optInt("amount"));
                    BaiduAction.logAction("PURCHASE", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops any pending order timer before the backend report is queued.
                AdvertOrderManager.getInstance(context).cancelOrder();
                // The same JSON object goes to the Handler, whose handleMessage schedules the
                // backend purchase report with its amount and order id.
                Message message = new Message();
                message.obj = jsonObject;
                mPURCHASEFinish.sendMessage(message);
                break;

        }
    }
}
