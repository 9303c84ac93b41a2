/*
 * Builds encrypted HTTP requests for an Android app, sends them off the calling thread and turns
 * the JSON replies into ResultInfo objects. Form fields are put into a JSON object, encrypted with
 * a key that EncoderUtil derives from an MD5 of a timestamp, and sent as the p and ts parameters,
 * which getUrl appends to the query string. runThread and its siblings check connectivity with
 * mContext, post on ThreadManager and hand the raw reply back through a main-looper Handler. Each
 * sender parses code, msg and an optional data object holding d and ts, which decodeSDKResult or
 * decodeCommonResult decrypts. Log uploads run on one shared single-thread executor with
 * exponential backoff, and getApiTxtData retries every five seconds until it succeeds.
 */
package com.evvanor.utils.httpdns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.NetWorkUtil;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.threadpool.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的工具类,包含先关数据处理和解析的处理
 */
public class HttpsRequest {
    //运行的上下文
    private Context mContext;

    /**
     * Log uploads and their retry sleeps share this one thread, so tasks run strictly in
     * submission order. A retry's Thread.sleep holds up every upload queued behind it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    protected HttpsRequest(Context mContext) {
        // The context is used only by NetWorkUtil.isNetworkConnected in the run helpers.
        this.mContext = mContext;
    }

    /**
     * 发送新数据收集请求
     *
     * @param url
     * @param dataMaps
     * @param callBack
     */
    public void postSDKData(final String url, HashMap<String, String> dataMaps, final ResultInfoCallBack callBack) {
        // Captured by the callback below and filled in there, so the same object carries the reply
        // fields to callBack.
        final ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject json = new JSONObject();
            if (dataMaps != null) {
                for (Entry<String, String> entry : dataMaps.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            FLoggerUtil.d("参数加密前:" + json.toString());

            // Whole seconds, so the same second always yields the same key. For example, 12345678
            // ms becomes "12345".
            String ts = "" + System.currentTimeMillis() / 1000;
            String md5TS = EncoderUtil.encodeByMD5(ts);
            // The MD5 hex is doubled before getSDKEvenStr picks its key material. The receiver can
            // rebuild the key from the plain ts sent alongside p.
            String evenStr = EncoderUtil.getSDKEvenStr(md5TS + md5TS);

            final Map<String, String> params = new HashMap<String, String>();

            FLoggerUtil.d("url post =" + url);
            FLoggerUtil.d("json=" + json.toString());

            // Only p is encrypted; ts goes in clear because it is the sole input the key is
            // derived from.
            params.put("p", EncryptionUtil.encryptSDK(json.toString(), evenStr));
            params.put("ts", ts);

            // p and ts go into the URL query, and the same map is also handed to runThread, which
            // passes it to HttpUtil.httpPostForJson.
            final String finalUrl = getUrl(url, (HashMap<String, String>) params);
            FLoggerUtil.d("完整访问url:" + url + json.toString());
            // When the device is offline runThread calls this at once with "". new JSONObject("")
            // then throws, so the caller gets code -1 and the parse-error message.
            runThread(finalUrl, params, new HttpCallBack() {
                @Override
                public void onFinish(String resultDate) {
                    FLoggerUtil.d(finalUrl + " 返回内容:" + resultDate);
                    if (resultDate != null) {
                        try {
                            JSONObject object = new JSONObject(resultDate);
                            // getString and getInt throw if msg or code is missing or mistyped,
                            // which sends the reply to the catch below.
                            resultInfo.msg = object.getString("msg");
                            resultInfo.code = object.getInt("code");
                            JSONObject submitJson = new JSONObject();
                            submitJson.put("code", resultInfo.code);
                            submitJson.put("msg", resultInfo.msg);

                            if (object.has("data")) {
                                FLoggerUtil.d(object.optString("data"));
                                // A data field that is empty or the literal "[]" counts as no
                                // payload, so time and data keep their defaults.
                                if (!(
                                        TextUtils.isEmpty(object.optString("data"))
                                                || object.optString("data").equals("[]")
                                )) {
                                    // The data object is parsed here only to read its ts. A data
                                    // object without ts throws and is reported as a parse error.
                                    JSONObject dataObject = new JSONObject(object.optString("data"));
                                    resultInfo.time = dataObject.getString("ts");
                                    // decodeSDKResult parses the same string again and decrypts
                                    // its d field with the SDK key scheme.
                                    resultInfo.data = decodeSDKResult(object.getString("data"));
                                    FLoggerUtil.i(finalUrl + " 返回内容解密后:" + resultInfo.data);
                                    // If the decrypted text is not a JSON object this throws, and
                                    // code becomes -1 even though the server's code was already
                                    // read.
                                    submitJson.put("data", new JSONObject(resultInfo.data));
                                }
                            }
                        } catch (JSONException e) {
                            LoggerUtil.d("解析数据出错");
                            e.printStackTrace();
                            // Any parse failure replaces the server's msg and code with a local
                            // message and -1.
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }

                        FLoggerUtil.d("resultInfo=" + resultInfo.toString());
                    } else {
                        LoggerUtil.d("请求接口出错");
                        resultInfo.code = -1;
                    }
                    // callBack may be null, in which case the reply is parsed and logged only.
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }
                }
            });

        } catch (Exception e) {
            // Catches failures while building and encrypting the request. Failures in the reply
            // are handled inside the callback above.
            LoggerUtil.d("请求服务器接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
        }
    }

    /**
     * 生成携带基本参数的全部请求参数
     *
     * @param singleJsonParams
     * @return
     */
    private HashMap<String, String> generateParameterMap(JSONObject singleJsonParams, JSONObject otherHeadParamer) {
        //生成公用参数，并且加密后放到传递
        String ts = "" + System.currentTimeMillis(); //时间戳
        //加密方式  md5加密时间戳ts+随机数
        String md5TS = EncoderUtil.encodeByMD5(ts + EncoderUtil.ranNumber());//第一次md5
        //第二次md5
        String md5 = EncoderUtil.encodeByMD5(md5TS);
        // ts in milliseconds plus EncoderUtil.ranNumber() is hashed once into md5TS, which is sent
        // as ts. It is hashed a second time and doubled for the key, so the receiver must apply
        // one more MD5 to the ts it gets.
        String evenStr = EncoderUtil.getEvenStr(md5 + md5);
        // This uses the common cipher and getEvenStr, whereas postSDKData uses encryptSDK and
        // getSDKEvenStr.
        String p = EncryptionUtil.encrypt(singleJsonParams.toString(), evenStr);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("p", p);
        // ts here carries the first MD5 digest, not the raw time as postSDKData sends.
        params.put("ts", md5TS);
        //剩下的参数，
        if (otherHeadParamer != null) {
            try {
                // Each extra key is copied as a string. A key named p or ts would overwrite the
                // encrypted payload or timestamp because it is put afterwards.
                Iterator<String> allKeys = otherHeadParamer.keys();
                while (allKeys.hasNext()) {
                    String key = (String) allKeys.next();
                    params.put(key, otherHeadParamer.getString(key));
                }
            } catch (Exception e) {
                // A failing getString stops the copy; keys already copied stay in the map.
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * 返回拼接好数据的链接
     *
     * @param url
     * @param singlejsonParams key 是放特殊参数的json
     */
    public String getConcatenatedParameterLink(final String url, JSONObject singlejsonParams, JSONObject otherHeadParamer) {
        // Returns a GET-style link only; nothing is sent. Every call draws a new timestamp and
        // random number, so two links for the same input differ.
        return getUrl(url, generateParameterMap(singlejsonParams, otherHeadParamer));
    }


    /**
     * 1.封装参数
     * 2.发送请求
     * 3.回调结果
     *
     * @param url
     * @param data
     * @param callBack
     */
    public void postData(final String url, HashMap<String, String> data, final ResultInfoCallBack callBack) {
        // Used only by the catch below to report setup failures straight to callBack.
        final ResultInfo resultInfo = new ResultInfo();
        try {
            //特殊数据
            JSONObject json = new JSONObject();
            if (data != null) {
                //model转json
                for (Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Every value is stored as a string, so numeric fields reach the server as
                    // text.
                    json.put(key, value);
                }
            }
            //请求数据
            postData(url, json, callBack);
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            // Reports setup failures synchronously on the caller's thread, unlike replies, which
            // arrive through a Handler.
            callBack.onFinish(resultInfo);
        }
    }

    /**
     * Converts the map to JSON and sends it through the JSONObject overload. The header argument
     * is not read in this body.
     */
    public void postGameListData(final String url, HashMap<String, String> data, JSONObject header,
                                 final ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        try {
            //特殊数据
            JSONObject json = new JSONObject();
            if (data != null) {
                //model转json
                for (Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //请求数据
            postGameListData(url, json, callBack);
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            callBack.onFinish(resultInfo);
        }
    }

    public void postGameListData(final String url, JSONObject singlejsonParams, final ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        //生成公用参数，并且加密后放到传递
        String ts = "" + System.currentTimeMillis(); //时间戳
        //加密方式  md5加密时间戳ts+随机数
        String md5TS = EncoderUtil.encodeByMD5(ts + EncoderUtil.ranNumber());//第一次md5
        //第二次md5
        String md5 = EncoderUtil.encodeByMD5(md5TS);
        String evenStr = EncoderUtil.getSDKEvenStr(md5 + md5);
        // The common cipher is used with the SDK key helper, and the reply is decoded below with
        // decodeSDKResult.
        String p = EncryptionUtil.encrypt(singlejsonParams.toString(), evenStr);

        final Map<String, String> params = new HashMap<String, String>();
        params.put("p", p);
        params.put("ts", md5TS);

        final String mUrl = getUrl(url, (HashMap<String, String>) params);

        // runRequestThread passes the reply as an Object, so it is turned back into text before
        // parsing.
        runRequestThread(mUrl, params, new GameListHttpCallBack() {
            @Override
            public void onFinish(Object resultDate) {
                if (resultDate != null) {
                    try {
                        JSONObject object = new JSONObject(resultDate.toString());
                        resultInfo.msg = object.getString("msg");
                        resultInfo.code = object.getInt("code");
                        // Non-zero server codes are only logged with the URL and the unencrypted
                        // parameters; they are still passed to callBack unchanged.
                        if (resultInfo.code != 0) {
                            LoggerUtil.d("融合请求为非0的链接：" + mUrl + "\n参数:"
                                    + singlejsonParams.toString() + "\n请求为非0的返回内容code："
                                    + resultInfo.code + " msg:" + resultInfo.msg);
                        }
                        JSONObject submitJson = new JSONObject();
                        submitJson.put("code", resultInfo.code);
                        submitJson.put("msg", resultInfo.msg);

                        // data is decoded only when it is present, non-empty and not "[]".
                        // Otherwise time and data stay unset while code and msg are kept.
                        if (object.has("data") &&
                                !(
                                        TextUtils.isEmpty(object.optString("data"))
                                                || object.optString("data").equals("[]")
                                )
                        ) {
                            JSONObject dataObject = new JSONObject(object.optString("data"));
                            resultInfo.time = dataObject.getString("ts");
                            resultInfo.data = decodeSDKResult(object.getString("data"));
                            submitJson.put("data", new JSONObject(resultInfo.data));
                        }
                    } catch (JSONException e) {
                        LoggerUtil.d("qxyx_common", "解析数据出错");
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }

                    // The log line includes the plain request parameters next to the parsed
                    // result.
                    FLoggerUtil.d("qxyx_common", "请求地址：" + mUrl + "\n请求参数："
                            + singlejsonParams.toString() + " \n返回解析内容:" + resultInfo.toString());
                } else {
                    LoggerUtil.d("qxyx_common", "请求接口出错");
                    // The msg from a failed request is left unchanged; only the code is set to -1.
                    resultInfo.code = -1;
                }
                if (callBack != null) {
                    callBack.onFinish(resultInfo);
                }
            }
        });
    }

    /**
     * 发送网络请求
     *
     * @param url
     * @param singlejsonParams key 是放特殊参数的json
     * @param callBack
     */
    public void postData(final String url, JSONObject singlejsonParams, final ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        //生成公用参数，并且加密后放到传递
        final Map<String, String> params = generateParameterMap(singlejsonParams, null);

        // The encrypted parameters go into the URL and also into the POST body via runThread.
        final String mUrl = getUrl(url, (HashMap<String, String>) params);

        runThread(mUrl, params, new HttpCallBack() {
            @Override
            public void onFinish(String resultDate) {
                if (resultDate != null) {
                    try {
                        JSONObject object = new JSONObject(resultDate);
                        resultInfo.msg = object.getString("msg");
                        resultInfo.code = object.getInt("code");
                        if (resultInfo.code != 0) {
                            LoggerUtil.d("融合请求为非0的链接：" + mUrl + "\n参数:"
                                    + singlejsonParams.toString() + "\n请求为非0的返回内容code："
                                    + resultInfo.code + " msg:" + resultInfo.msg);
                        }
                        JSONObject submitJson = new JSONObject();
                        submitJson.put("code", resultInfo.code);
                        submitJson.put("msg", resultInfo.msg);

                        if (object.has("data") &&
                                !(
                                        TextUtils.isEmpty(object.optString("data"))
                                                || object.optString("data").equals("[]")
                                )
                        ) {
                            JSONObject dataObject = new JSONObject(object.optString("data"));
                            resultInfo.time = dataObject.getString("ts");
                            // Replies to this sender are decrypted with the common scheme: one MD5
                            // of the reply's ts, doubled and passed to getEvenStr.
                            resultInfo.data = decodeCommonResult(object.getString("data"));
                            // A decrypted payload that is not a JSON object throws here and turns
                            // the result into code -1.
                            submitJson.put("data", new JSONObject(resultInfo.data));
                        }
                    } catch (JSONException e) {
                        LoggerUtil.d("qxyx_common", "解析数据出错");
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }

                    FLoggerUtil.d("请求地址：" + mUrl + "\n请求参数："
                            + singlejsonParams.toString() + " \n返回解析内容:" + resultInfo.toString());
                } else {
                    LoggerUtil.d("请求接口出错");
                    resultInfo.code = -1;
                }
                if (callBack != null) {
                    // With runThread this runs on the main thread, except when the device is
                    // offline; then it runs synchronously on the caller's thread.
                    callBack.onFinish(resultInfo);
                }
            }
        });
    }

    /**
     * Receives the parsed ResultInfo once per request.
     */
    public interface ResultInfoCallBack {
        public void onFinish(ResultInfo resultInfo);
    }

    /**
     * Receives the raw reply text; the run helpers never pass null and use "" when offline or when
     * there is no reply.
     */
    public interface HttpCallBack {
        public void onFinish(String resultDate);
    }

    /**
     * Same contract as HttpCallBack, but typed as Object for runRequestThread.
     */
    public interface GameListHttpCallBack {
        public void onFinish(Object resultDate);
    }

    /**
     * Appends URL-encoded params to baseUrl. When baseUrl already has a '?', every pair is
     * prefixed with '&'; otherwise a '?' is added and the first pair gets no prefix. For example,
     * "/api" with {ts=5} gives "/api?ts=5", and "/api?x=1" gives "/api?x=1&ts=5". Null or empty
     * params return baseUrl as is. Pair order follows HashMap iteration order.
     */
    public static String getUrl(String baseUrl, HashMap<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // true means the next pair follows a freshly added '?' and must not get an '&'.
            boolean first = false;//标记是否紧跟在新加的？后面
            if (baseUrl.contains("?")) {
            } else {
                first = true;
                sb.append("?");
            }
            for (Map.Entry<String, String> item : params.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                if (TextUtils.isEmpty(value)) {
                    // Null values become "", because URLEncoder.encode does not accept null.
                    value = "";
                }
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                try {
                    sb.append(URLEncoder.encode(key, "UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the separator is already appended but the pair is not.
                    e.printStackTrace();
                }
            }
            baseUrl = baseUrl + sb.toString();
        }
        return baseUrl;
    }

    /**
     * 不需要公共参数的请求接口
     *
     * @param baseUrl
     * @param dataMaps
     * @param callBack
     */
    public void postNoMixData(String baseUrl, HashMap<String, String> dataMaps, final ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        try {

            // Parameters are appended raw, without URL encoding, so keys and values must already
            // be URL-safe.
            StringBuffer sb = new StringBuffer("");
            if (dataMaps != null) {
                // The first entry is glued straight onto baseUrl with no separator, so baseUrl
                // must already end in '?' or '&'.
                baseUrl = baseUrl + getKeyOrNull(dataMaps) + "=" + getFirstOrNull(dataMaps);
                // This removes the entry from the caller's own map. The trimmed map is then used
                // both for the remaining '&' pairs and for the POST body.
                dataMaps.remove(getKeyOrNull(dataMaps));
                for (Map.Entry<String, String> item : dataMaps.entrySet()) {
                    sb.append("&" + item.getKey() + "=" + item.getValue());
                }
            }
            String s = sb.toString();
            final String finalUrl = baseUrl + s;
            FLoggerUtil.d("完整访问url:" + baseUrl + s);
            runThread(finalUrl, dataMaps, new HttpCallBack() {
                @Override
                public void onFinish(String resultDate) {
                    FLoggerUtil.d(finalUrl + " \n返回内容:" + resultDate);
                    // Requests whose URL contains this notify fragment skip parsing and always
                    // report null to callBack.
                    if (finalUrl.contains("ct=notify&ac=index&income_way=gowan")) {
                        callBack.onFinish(null);
                        return;
                    }
                    if (resultDate != null) {
                        try {
                            JSONObject object = new JSONObject(resultDate);
                            // optString and optInt tolerate a missing msg or code, giving "" and
                            // 0, whereas the other senders treat them as parse errors.
                            resultInfo.msg = object.optString("msg");
                            resultInfo.code = object.optInt("code");
                            JSONObject submitJson = new JSONObject();
                            submitJson.put("code", resultInfo.code);
                            submitJson.put("msg", resultInfo.msg);

                            if (object.has("data")) {
                                FLoggerUtil.d(object.optString("data"));
                                if (!(
                                        TextUtils.isEmpty(object.optString("data"))
                                                || object.optString("data").equals("[]")
                                )) {
                                    JSONObject dataObject = new JSONObject(object.optString("data"));
                                    resultInfo.time = dataObject.getString("ts");
                                    // Payloads here are decrypted with the common scheme, like
                                    // postData.
                                    resultInfo.data = decodeCommonResult(object.getString("data"));
                                    FLoggerUtil.i(finalUrl + " 返回内容解密后:" + resultInfo.data);
                                    submitJson.put("data", new JSONObject(resultInfo.data));
                                }
                            }
                        } catch (JSONException e) {
                            LoggerUtil.d("qxyx_common", "解析数据出错");
                            e.printStackTrace();
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }
                        FLoggerUtil.d("resultInfo=" + resultInfo.toString());
                    } else {
                        LoggerUtil.d("qxyx_common", "请求接口出错");
                        resultInfo.code = -1;
                    }
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }
                }
            });

        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
        }
    }

    /**
     * log收集接口
     *
     * @param url
     * @param params
     */
    public void postTrackLog(String url, String params) {
        // Starts at attempt 1 and allows at most three attempts.
        postTrackLogData(url, params, null, 1, 3);
    }

    // 使用线程池发送POST请求
    public void postAdLogData(String url, String params) {
        // Starts at attempt 1 and allows at most ten attempts.
        postAdLogData(url, params, null, 1, 10);
    }

    /**
     * Posts jsonData on the shared executor. A result code of -1 schedules another attempt, and
     * any other code goes to callback1. After the last failed attempt nothing is reported.
     */
    private void postAdLogData(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetryCount) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + url + "请求参数：" + jsonData);
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int code, String response) {
                        FLoggerUtil.d("广告变现数据收集请求结果：" + code + " response: " + response);
                        // Every attempt against an attribution/report URL is also recorded through
                        // LogReportUtil, together with its attempt number.
                        if (url.contains("attribution/report")) {
                            LogReportUtil.getInstance()
                                    .addLog("api_report_result", "第" + retryCount + "次访问url:" + url + " 请求参数：" + jsonData + " code:" + code + " response:" + response);
                        }
                        if (code == -1) {
                            if (retryCount < maxRetryCount) {
                                // The backoff doubles each time: attempt 1 waits 2 s, attempt 2
                                // waits 4 s, and so on. With the maximum of 10, nine retries wait
                                // 2 to 512 s, 1022 s in total.
                                int delay = (int) Math.pow(2, retryCount);
                                LogReportUtil.getInstance().addLog("api_report_result_error", "延迟" + delay + "秒后 访问url:" + url + " 请求参数：" + jsonData);
                                retryWithDelay(url, jsonData, callback1, retryCount + 1, maxRetryCount, delay * 1000);
                            }
                        } else {
                            if (callback1 != null) {
                                callback1.onCallBack(response);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as postAdLogData with a different log label. Its retries go through
     * retryWithDelay, which reissues them via postAdLogData, so later attempts log under the ad
     * label.
     */
    private void postTrackLogData(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetryCount) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + url + "请求参数：" + jsonData);
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int code, String response) {
                        FLoggerUtil.d("行为打点收集请求结果：" + code + " response: " + response);
                        if (url.contains("attribution/report")) {
                            LogReportUtil.getInstance()
                                    .addLog("api_report_result", "第" + retryCount + "次访问url:" + url + " 请求参数：" + jsonData + " code:" + code + " response:" + response);
                        }
                        if (code == -1) {
                            if (retryCount < maxRetryCount) {
                                // With the maximum of 3, a failing upload is retried after 2 s and
                                // then 4 s.
                                int delay = (int) Math.pow(2, retryCount);
                                LogReportUtil.getInstance().addLog("api_report_result_error", "延迟" + delay + "秒后 访问url:" + url + " 请求参数：" + jsonData);
                                retryWithDelay(url, jsonData, callback1, retryCount + 1, maxRetryCount, delay * 1000);
                            }
                        } else {
                            if (callback1 != null) {
                                callback1.onCallBack(response);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sleeps on the single executor thread, so all queued uploads wait for the full delay. The
     * next attempt is then queued behind them.
     */
    private void retryWithDelay(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetryCount, final int delay) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    postAdLogData(url, jsonData, callback1, retryCount, maxRetryCount);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, this attempt and all later ones are dropped.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GET请求接口，结果上传日志
     *
     * @param baseUrl
     * @param jsonData
     */
    public void getApiData(String baseUrl, String jsonData, final Callback1<String> callback1) {
        // The request runs on ThreadManager. Every result is reported to LogReportUtil, but
        // callback1 hears only about results whose code is not -1.
        try {

            FLoggerUtil.d("访问url:" + baseUrl + "请求参数：" + jsonData);
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(baseUrl, jsonData, false, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int code, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + code + " response: " + response);
                            //上传日志
                            LogReportUtil.getInstance().addLog("api_inquery_result", "访问url:" + baseUrl + " 请求参数：" + jsonData + " code:" + code + " response:" + response);
                            if (code != -1 && callback1 != null) {
                                callback1.onCallBack(response);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }

    /**
     * 获取http接口返回str，失败后5秒重试
     *
     * @param baseUrl
     * @param jsonData
     * @param callback1
     */
    public void getApiTxtData(String baseUrl, String jsonData, final Callback1<String> callback1) {
        // There is no retry limit: each -1 result schedules the whole call again, and the callback
        // fires only when a request finally succeeds.
        try {
            FLoggerUtil.d("访问url:" + baseUrl + "请求参数：" + jsonData);
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(baseUrl, jsonData, true, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int code, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + code + " response: " + response);
                            if (code == -1) {
                                // The main-looper Handler delays the retry without blocking the
                                // worker. Each failure creates a fresh Handler and a fresh
                                // ThreadManager task.
                                Handler handler = new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        getApiTxtData(baseUrl, jsonData, callback1);
                                    }
                                };
                                handler.sendEmptyMessageDelayed(0, 5000);
                            } else {
                                if (callback1 != null) {
                                    callback1.onCallBack(response);
                                }
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }


    /**
     * info must be a Map<String, String>, because the worker casts it before posting.
     */
    public void runThread(final String url, final Object info, final HttpCallBack callBack) {
        boolean networkConnected = NetWorkUtil.isNetworkConnected(mContext);
        // Offline calls finish synchronously on the calling thread with "" and no request is made.
        if (!networkConnected) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        // The Handler is bound to the main looper, so onFinish always runs on the main thread
        // regardless of the calling thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        // A null reply becomes "", so callbacks never receive null.
                        msg.obj = "";
                    }

                    callBack.onFinish(msg.obj.toString());
                }
            }
        };
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // The request blocks this worker thread; only the Message crosses back to the main
                // thread.
                msg.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) info);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same as runThread, but the reply reaches the callback as an Object that is always a String.
     */
    public void runRequestThread(final String url, final Object info, final GameListHttpCallBack callBack) {
        boolean networkConnected = NetWorkUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }

                    callBack.onFinish(msg.obj.toString());
                }
            }
        };
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) info);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow as runThread, but the worker uses HttpUtil.httpPostForStr instead of
     * httpPostForJson.
     */
    public void runPostStrThread(final String url, final Object info, final HttpCallBack callBack) {
        boolean networkConnected = NetWorkUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }

                    callBack.onFinish(msg.obj.toString());
                }
            }
        };
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = HttpUtil.httpPostForStr(url, (Map<String, String>) info);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends a GET and returns the body as a string through callBack.
     */
    public void getRequestForStr(final String url, final HttpCallBack callBack) {
        boolean networkConnected = NetWorkUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        FLoggerUtil.d("完整访问url:" + url);
        // This Handler binds to the calling thread's looper, so the method must be called from a
        // thread that has a Looper, and the reply arrives on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish((String) msg.obj);
                }
            }
        };
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // The result is converted with toString before being posted, so msg.obj is always
                // a String.
                msg.obj = HttpUtil.httpGetStr(url).toString();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a link only and sends nothing. p and ts are appended with a leading '&' and no URL
     * encoding, so baseUrl must already contain a query.
     */
    public static String getH5Url(String baseUrl, HashMap<String, String> dataMaps) {
        JSONObject json = new JSONObject();
        if (dataMaps != null) {
            for (Entry<String, String> entry : dataMaps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        FLoggerUtil.d("qxyx_common", "参数加密前:" + json.toString());

        JSONObject submitJson = new JSONObject();

        // Seconds, hashed once and doubled for getSDKEvenStr, as in postSDKData, but the payload
        // below is encrypted with the common cipher.
        String timeStamp = "" + System.currentTimeMillis() / 1000;//时间戳
        String md5Str = EncoderUtil.encodeByMD5(timeStamp);
        String evenStr = EncoderUtil.getSDKEvenStr(md5Str + md5Str);
        String p = EncryptionUtil.encrypt(json.toString(), evenStr);//走正常加密

        FLoggerUtil.d("url post =" + baseUrl);
        FLoggerUtil.d("json=" + json.toString());

        StringBuffer sb = new StringBuffer("");
        sb.append("&p=" + p);
        sb.append("&ts=" + timeStamp);
        FLoggerUtil.d("qxyx_common", "完整访问url:" + baseUrl + sb.toString());
        return baseUrl + sb.toString();
    }

    /**
     * Expects data to be a JSON object with d (ciphertext) and ts. The key is getSDKEvenStr of
     * MD5(ts) written twice, and decryptSDK is used. Null, empty or malformed input, or a missing
     * d or ts, returns "".
     */
    public static String decodeSDKResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(data);
            String dataStr = json.getString("d");
            String ts = json.getString("ts");
            String md5Str = EncoderUtil.encodeByMD5(ts);
            String evenStr = EncoderUtil.getSDKEvenStr(md5Str + md5Str);
            return EncryptionUtil.decryptSDK(dataStr, evenStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same layout as decodeSDKResult, but it builds the key with getEvenStr and decrypts with
     * EncryptionUtil.decrypt. Null, empty or malformed input returns "".
     */
    public static String decodeCommonResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(data);
            String dataStr = json.getString("d");
            String ts = json.getString("ts");
            String md5Str = EncoderUtil.encodeByMD5(ts);
            String evenStr = EncoderUtil.getEvenStr(md5Str + md5Str);
            return EncryptionUtil.decrypt(dataStr, evenStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first non-null key in HashMap iteration order, or null for an empty map.
     */
    private static String getKeyOrNull(HashMap<String, String> maps) {
        Set<Entry<String, String>> set = maps.entrySet();
        String stringKey = null;
        for (Map.Entry<String, String> entry : set) {
            stringKey = entry.getKey();
            if (stringKey != null) {
                break;
            }
        }
        return stringKey;
    }

    /**
     * Returns the first non-null value in iteration order, found by its own scan separate from
     * getKeyOrNull. An empty map gives null.
     */
    private static Object getFirstOrNull(HashMap<String, String> maps) {
        Set<Entry<String, String>> set = maps.entrySet();
        Object stringKey = null;
        for (Entry<String, String> entry : set) {
            stringKey = entry.getValue();
            if (stringKey != null) {
                break;
            }
        }
        return stringKey;
    }
}
