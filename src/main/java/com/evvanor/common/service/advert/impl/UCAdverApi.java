package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.util.Log;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.service.advert.AdvertSdkObserver;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * UC广告归因：没有媒体SDK，注册与充值直接上报给服务器
 */
public class UCAdverApi implements AdvertSdkObserver {

    private static UCAdverApi adverApiImpl = null;

    public static UCAdverApi getInstance() {
        if (adverApiImpl == null) {
            adverApiImpl = new UCAdverApi();
        }
        return adverApiImpl;
    }

    private UCAdverApi() {
    }

    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum type, Object data) {
        switch (type) {
            case SDK_REGISTER: {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "register");
                params.put("platform_type", "uc");
                params.put("empower", "1");
                report(context, params);
                break;
            }
            case SDK_PAY_FINISH: {
                JSONObject orderData = (JSONObject) data;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "purchase");
                params.put("platform_type", "uc");
                params.put("order_amount", "" + orderData.optInt("amount") / 100);
                params.put("order_id", orderData.optString("order_id"));
                params.put("empower", "1");
                report(context, params);
                break;
            }
            default:
                break;
        }
    }

    private void report(Context context, final HashMap<String, String> params) {
        ApiClient.getInstance(context).advertData(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (resultInfo.code == 0) {
                    Log.d("uc", params.get("type") + "广告上报");
                }
            }
        });
    }
}
