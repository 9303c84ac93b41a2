package com.evvanor.common.api;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.inner.InnerApi;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.httpdns.HttpUtil;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合SDK服务端接口。参数由 BaseClient 组装，经 HttpsRequest 加密发送（p/ts），结果以 ResultInfo 回调。
 * 固定域名的接口可由 qxsdkconf.ini 指定地址（SDK_URL_DOWNTIME、SDK_URL_ADVERT、SDK_URL_ADVERT_INQUERY、
 * SDK_URL_ADVERT_REPORT），未配置时用 Constants 中的地址。
 */
public class ApiClient extends BaseClient {
    private static ApiClient instance;

    private ApiClient(Context context) {
        super(context);
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ApiClient(app != null ? app : context);
        }
        return instance;
    }

    private String settingUrl(String key, String defUrl) {
        return ConfigINIUtil.readConfigFromFile(mContext, key, defUrl);
    }

    private HashMap<String, String> userParams(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey("user_id")) {
            params.put("user_id", QxUser.getInstance().userId);
        }
        return getOtherParams(params);
    }

    private static void fail(ResultInfoCallBack callBack, String msg) {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.code = -1;
        resultInfo.msg = msg;
        if (callBack != null) {
            callBack.onFinish(resultInfo);
        }
    }

    /**
     * SDK初始化，data 含 init_notice、weiduan、open_heartbeat
     */
    public void sdkInit(ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_INIT_SDK, getOtherParams(null), callBack);
    }

    /**
     * 版本更新查询，data 含 app_version、update_level、update_msg、update_url
     */
    public void sdkInitCheckUpdate(ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_INIT_SDK_CHECK_UPDATE, getOtherParams(null), callBack);
    }

    /**
     * 激活上报，data 含 device_uuid
     */
    public void sdkActive(ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_ACTIVE, getOtherParams(null), callBack);
    }

    /**
     * 宕机公告：GET 一个JSON文件（start_time、end_time、content），原文放入 ResultInfo.data。
     * 回调在一个已 Looper.prepare 的子线程上执行：维护中时调用方在此线程弹公告并 Looper.loop()
     */
    public void downTime(final ResultInfoCallBack callBack) {
        final String url = settingUrl("SDK_URL_DOWNTIME", Constants.BASIC_URL_DOWNTIME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String resultDate = HttpUtil.httpGetStr(url);
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = TextUtils.isEmpty(resultDate) ? -1 : 0;
                resultInfo.data = resultDate;
                callBack.onFinish(resultInfo);
            }
        }).start();
    }

    /**
     * 登录校验，dataMap 的 "data" 为渠道登录结果JSON
     */
    public void userLoginVerify(HashMap<String, String> dataMap, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_USER_LOGIN, getOtherParams(dataMap), callBack);
    }

    /**
     * 实名认证：mode 2 查询，mode 1 提交 real_name、id_number
     */
    public void realNameApply(HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_REALNAME_APPLY, userParams(params), callBack);
    }

    /**
     * 下单，data 含 order_id（必有）、order_sign、cut_pay、ext、channel_product_id
     */
    public void orderCreate(QxOrder order, JSONObject channelJson, ResultInfoCallBack callBack) {
        try {
            JSONObject json = getOrderParams(order, channelJson);
            if (json == null) {
                fail(callBack, "用户信息过期，请重新登录");
                return;
            }
            for (Map.Entry<String, String> entry : getOtherParams(null).entrySet()) {
                if (!json.has(entry.getKey())) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            postData(Constants.BASIC_URL_ORDER, json, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
            fail(callBack, "获取充值信息失败，请稍后再试");
        }
    }

    /**
     * 当前订单的下单通知（InnerApi 的通知地址），成功时回调 null
     */
    public void orderNotify(ResultInfoCallBack callBack) {
        QxOrder order = SDKManager.getInstance().mQxOrder;
        String url = InnerApi.getOrderNotifyUrl(Constants.BASIC_URL_TITLE,
                QxUser.getInstance().userId,
                ConfigJsonCatchUtil.getQxGameId(mContext),
                String.valueOf(order.getAmount()),
                order.getOrderId(),
                order.getRoleId(),
                String.valueOf(System.currentTimeMillis() / 1000));
        postNoMixData(url, null, callBack);
    }

    /**
     * 查询订单支付状态，data.status 为 "1" 表示已支付
     */
    public void checkOrderState(JSONObject order, ResultInfoCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order.optString("order_id"));
        params.put("user_id", order.optString("user_id", QxUser.getInstance().userId));
        postData(Constants.BASIC_URL_QUERY_ORDER_STATE, getOtherParams(params), callBack);
    }

    public void roleCreate(QxRoleData role, HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_ROLD_ADD, getOtherParams(getRoleParams(params, role)), callBack);
    }

    /**
     * 角色登录，data 含 role_uuid；callBack 可为 null
     */
    public void roleLogin(QxRoleData role, HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_ROLD_LOGIN, getOtherParams(getRoleParams(params, role)), callBack);
    }

    public void roleLevelUpdate(QxRoleData role, HashMap<String, String> params) {
        postData(Constants.BASIC_URL_ROLD_LEVEL, getOtherParams(getRoleParams(params, role)), null);
    }

    /**
     * 防沉迷心跳，data.interval 为下次心跳的分钟数
     */
    public void httpAddictionLoginOut(HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_URL_ADDICTION_LOGIN_OUT, getOtherParams(params), callBack);
    }

    /**
     * 广告投放数据上报（type、platform_type、empower 等）
     */
    public void advertData(HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(settingUrl("SDK_URL_ADVERT", Constants.BASIC_URL_ADVERT), userParams(params), callBack);
    }

    /**
     * 广告转化查询（GET），回调原始返回文本 {data:{report, rule_id, rule_track_id, transform}}
     */
    public void apiAdConvertInqueryRequest(String type, HashMap<String, Object> params, Callback1<String> callback1) {
        JSONObject json = adJson(type, params);
        getApiData(settingUrl("SDK_URL_ADVERT_INQUERY", Constants.BASIC_URL_ADVERT_CONVERT_INQUERY), json.toString(), callback1);
    }

    /**
     * 广告转化上报（POST JSON）
     */
    public void apiAdConvertReportRequest(String type, boolean repeat, HashMap params) {
        JSONObject json = adJson(type, params);
        try {
            json.put("ad_platform_initial_report", repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postAdLogData(settingUrl("SDK_URL_ADVERT_REPORT", Constants.BASIC_URL_ADVERT_CONVERT_REPORT), json.toString());
    }

    private JSONObject adJson(String type, Map<?, ?> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : getAdBaseParams(null).entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    json.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            json.put("event_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 好评配置，data 含 display_node、display_times、title、content、comment_img、screenshot_img、
     * appraise_url、is_screenshot、user_id、channel
     */
    public void goodCommentInfo(ResultInfoCallBack callBack) {
        postData(Constants.BASIC_GOOD_COMMENT, userParams(null), callBack);
    }

    /**
     * 领取好评礼包，data 含 cp_gift_id
     */
    public void goodCommentGift(HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_GOOD_COMMENT_GIFT, getOtherParams(params), callBack);
    }

    public void reportGoodCommentData(HashMap<String, String> params, ResultInfoCallBack callBack) {
        postData(Constants.BASIC_GOOD_COMMENT_NUMBER, getOtherParams(params), callBack);
    }

    /**
     * 客服小程序地址：带加密用户与角色参数的网页地址
     */
    public String getCustomerServiceMiniProgramUrl(String userId, QxRoleData role) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
        params.put("role_id", getRealString(role.getRoleId()));
        params.put("role_name", getRealString(role.getRoleName()));
        params.put("server_id", getRealString(role.getServceId()));
        params.put("server_name", getRealString(role.getServceName()));
        return getH5Url(Constants.BASIC_URL_TITLE + "?ct=service&ac=mini_program", params);
    }
}
