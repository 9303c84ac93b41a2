/*
 * Reports SDK activation to the server on a pool thread and passes on the device uuid from the
 * reply. getInstance keeps one instance and the activity from its first call. sdkActive checks the
 * stored activate flag before starting the report. The reply callback feeds ApiLogReport and, when
 * the config enables it, GravityEngineManager, and then writes the flag.
 */
package com.evvanor.common.service.initactive.impl;

import android.app.Activity;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.service.SDKManager;
import com.evvanor.inner.gravityEngineReport.GravityEngineManager;
import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.threadpool.NetWorkThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActiveSdkManager {
    private static InitActiveSdkManager initSdkManager = null;
    private static Activity activity;
    static String activeRule;

    public static InitActiveSdkManager getInstance(Activity mActivity) {
        // Only the first call stores the activity and builds activeRule from the package name plus
        // the configured from id. Later calls return the same instance and ignore their argument.
        if (initSdkManager == null) {
            initSdkManager = new InitActiveSdkManager();
            activity = mActivity;
            activeRule = activity.getPackageName() + ReadFromIdApi.getConfigFromId(mActivity);
        }

        return initSdkManager;
    }

    public void sdkActive() {
        //激活上报
        if (!SpUtils.getStringValue(activity, "activate").equals("false")) {
            sdkActiveReport(activity);//上报激活接口
        }
    }

    /**
     * SDK激活上报
     */
    private void sdkActiveReport(final Activity activity) {
        // The request is started from a NetWorkThreadManager worker, so sdkActive returns at once.
        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance(activity).sdkActive(new HttpsRequest.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        LoggerUtil.d("api--\u6fc0\u6d3b\u5b8c\u6210\uff0c\u5f53\u524d\u8bf7\u6c42\u7684\u5305id\uff1a"+ReadFromIdApi.getRealFromId(activity)+" \u8fd4\u56de\u7801:" + result.code,"qxyx_event");
                        LoggerUtil.d("api--\u6fc0\u6d3b\u5b8c\u6210\uff0c\u8fd4\u56de\u7684\u6570\u636e\u662f\uff1a" + result);
                        // Without a body nothing is parsed, yet the flag is still written below.
                        // optString yields an empty uuid if the field is absent.
                        if (result.data != null) {
                            try {
                                JSONObject object = new JSONObject(result.data);
                                ApiLogReport.getInstance().setDeviceUuid(object.optString("device_uuid"));
                                ApiLogReport.getInstance().setPackageName(activity.getPackageName());
                                //引力引擎获取device_uuid,做初始化
                                if (ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)) {
                                    GravityEngineManager.getInstance(activity).setDeviceUuid(object.optString("device_uuid"));
                                    LoggerUtil.d("\u5f15\u529b\u5f15\u64ce\u521d\u59cb\u5316---device_uuid:" + GravityEngineManager.getInstance(activity).getDeviceUuid());
                                    GravityEngineManager.getInstance(activity).GravityEngine();
                                    GravityEngineManager.getInstance(activity).trackInit();
                                }
                            } catch (JSONException e) {
                                // A malformed body skips the remaining parsing but still reaches
                                // the flag write.
                                e.printStackTrace();
                            }
                        }

                        // Written after any reply, whatever its result code.
                        SpUtils.setStringValue(activity, "activate", "true");

                    }
                });
            }
        });
    }
}
