package com.evvanor.common.service.pay.order;

import android.app.Activity;
import android.text.TextUtils;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.config.Constants;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.httpdns.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道订单状态上报（同步请求，需在子线程调用）
 */
public class OrderManagerChannel {

    /**
     * @return 服务器返回的 code（0 为成功），请求或解析失败为 -1
     */
    public static int sendOrder(Activity activity, String platformName, JSONObject channelOrderJson) {
        try {
            JSONObject json = new JSONObject(channelOrderJson.toString());
            HashMap<String, String> base = new HashMap<String, String>();
            base.put("channel", platformName);
            for (Map.Entry<String, String> entry : ApiClient.getInstance(activity).getOtherParams(base).entrySet()) {
                if (!json.has(entry.getKey())) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            String url = ApiClient.getInstance(activity)
                    .getConcatenatedParameterLink(Constants.BASIC_URL_TX_YAOWANQQ_H5_PAY, json, null);
            String result = HttpUtil.httpPostForJson(url, null);
            FLoggerUtil.d("渠道订单上报返回:" + result);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            return new JSONObject(result).optInt("code", -1);
        } catch (Exception e) {
            FLoggerUtil.Ex(e);
            return -1;
        }
    }
}
