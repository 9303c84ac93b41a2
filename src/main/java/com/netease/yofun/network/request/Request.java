/*
 * Performs one HTTP call with HttpURLConnection and reports the outcome through Success or Fail
 * callbacks posted to the main thread by NetworkExecutor. The constructor copies the executor's
 * shared headers and resolves the response class from the subclass's type argument, and send hands
 * run to the executor. run builds a GET query or a JSON body from mContent, optionally signs the
 * body, reads the reply, maps HTTP error bodies to local fail codes and parses success bodies.
 * cancel sets a volatile flag that run checks before connecting and again after reading the body.
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.hub.SessionManager;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.Response;
import com.obbedex.services.external.hex.CryptoUtil;
import com.obbedex.services.external.hex.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表一次请求，返回成功/失败时，会在主线程中回调
 * @param <T> 类型参数，对应{@link #mSuccess}中的参数类型
 */
public class Request<T extends Response> {
    // 日志标签
    private static final String TAG = "HttpRequest";

    /**
     * Compared with mMethod in run: only POST writes a body, and only GET gets query parameters.
     */
    public static final String POST = "POST";

    public static final String GET = "GET";

    // 请求地址
    private final String mUrl;
    // 请求方法
    private final String mMethod;
    // 连接超时
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    // 读取超时
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    // 请求是否终止
    private volatile boolean mStop = false;
    // 创建请求时间
    private final long mCreateTimeMs = System.currentTimeMillis();
    // 成功的回调
    protected Success<T> mSuccess;
    // 失败的回调
    protected Fail mFail;
    // 请求头
    protected final Map<String, String> mHeader;
    // 请求内容
    protected Map<String, Object> mContent = null;
    // 是否需要签名
    protected boolean mSign = false;

    // 返回数据的类型
    private Class<T> mResponseClass;

    @SuppressWarnings("unchecked")
    public Request(String url, String method) {
        // Copies the executor's headers into a per-request HashMap, so the sign header added in
        // run stays on this request only.
        this.mHeader = new HashMap<String, String>(NetworkExecutor.getInstance().getHeaders());
        this.mUrl = url;
        this.mMethod = method;

        // 获取响应类型
        Type genericSuperclass = getClass().getGenericSuperclass();
        // For an anonymous subclass of Post<ConfigResponse>, the direct superclass is
        // parameterized and its first type argument becomes the parse target. A plain Request has
        // Object as its superclass and falls back to Response.
        if (genericSuperclass instanceof ParameterizedType) {
            this.mResponseClass = (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
        } else {
            this.mResponseClass = (Class<T>) (Class) Response.class;
        }
    }

    /**
     * Logs, then on the main thread calls mFail, or shows a short toast when none is set. For msg
     * "timeout" and code 9003, the toast reads "timeout[错误#9003]".
     */
    private void fail(final int code, final String msg) {
        Lgs.v(TAG, mUrl, "fail", code, msg);
        NetworkExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (mFail != null) {
                    mFail.onFail(code, msg);
                } else {
                    Toast.makeText(Api.getInstance().getApplication(),
                            String.format(Locale.getDefault(), "%s[错误#%s]", msg, code), Toast.LENGTH_SHORT).show();
                }

                // Elapsed time counts from construction, so it includes any time spent before run
                // started.
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl, code, msg);
            }
        });
    }

    /**
     * Posts the parsed response to mSuccess on the main thread. With no success callback set, only
     * the finish time is logged.
     */
    private void success(final T resp) {
        NetworkExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (mSuccess != null) {
                    mSuccess.onSuccess(resp);
                }

                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl);
            }
        });
    }

    /**
     * Only sets the flag, so an open connection is not interrupted. run reports fail(9002, "") at
     * its next check instead of delivering the result.
     */
    public void cancel() {
        mStop = true;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        String url = mUrl;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            // 判断请求是否已经终止
            if (mStop) {
                fail(9002, "");
                return;
            }

            if (GET.equals(mMethod)) {
                // Each content value becomes a query parameter via String.valueOf, so {page=2}
                // turns .../list into .../list?page=2. A null or empty map leaves the URL
                // unchanged.
                if (mContent != null && !mContent.isEmpty()) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (String key : mContent.keySet()) {
                        builder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                    }
                    url = builder.build().toString();
                }
            }

            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod(mMethod);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            String bodyContent = "";
            // The JSON body is built for both methods because the signature below covers it. With
            // null content, bodyContent stays "", while an empty map gives "{}".
            if (mContent != null) {
                JSONObject jsonContent = new JSONObject();
                for (String key : mContent.keySet()) {
                    Object oc = mContent.get(key);
                    // Accepts only numbers, strings, JSON values, maps and lists. A Boolean or
                    // null value throws, and the generic catch turns that into fail(9003, "illegal
                    // request content").
                    if (oc instanceof Number || oc instanceof CharSequence || oc instanceof JSONObject || oc instanceof JSONArray) {
                        jsonContent.put(key, oc);
                    } else if (oc instanceof Map) {
                        Map<?, ?> map = (Map<?, ?>) oc;
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        JSONObject nestedContent = new JSONObject((Map) map);
                        jsonContent.put(key, nestedContent);
                    } else if (oc instanceof List) {
                        List<?> list = (List<?>) oc;
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        JSONArray nestedContent = new JSONArray((List) list);
                        jsonContent.put(key, nestedContent);
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
                bodyContent = jsonContent.toString();
            }

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The signature is HMAC-SHA256 of bodyContent with the executor's sign key. It must
            // come after the body is final and before the headers are copied onto the connection.
            if(mSign) {
                mHeader.put("X-Param-sign", CryptoUtil.hmacSha256(NetworkExecutor.getInstance().getSignKey(), bodyContent));
            }
            for (String key : mHeader.keySet()) {
                conn.setRequestProperty(key, mHeader.get(key));
            }
            // Only POST with non-empty content writes a body; GET content already went into the
            // URL.
            if (POST.equals(mMethod) && !TextUtils.isEmpty(bodyContent)) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(bodyContent.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            Lgs.v(TAG, "__req->" + mUrl, mHeader, bodyContent);

            // getResponseCode sends the request and waits for the status. Codes 200 through 399
            // read the normal stream, and any other code reads the error stream.
            int resultCode = conn.getResponseCode();
            if (resultCode >= 200 && resultCode < 400) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, resultCode, sb);

                // 将服务端错误码转换为本地错误码
                JSONObject errorObject = new JSONObject(sb.toString());
                // A missing code defaults to 400, which maps to 9003, and a missing msg falls back
                // to the HTTP status message. For example, {"code":4003,"msg":"x"} yields
                // fail(9006, "x").
                int errorCode = errorObject.optInt("code", 400);
                String errorMsg = errorObject.optString("msg", conn.getResponseMessage());
                int failCode;
                // Server code 1008 also invalidates the session through SessionManager before
                // failing with 9000.
                if (errorCode == 1008) {
                    SessionManager.invalidate();
                    failCode = 9000;
                } else if (errorCode == 5001 || errorCode == 5006) {
                    failCode = 9000;
                } else if (errorCode == 4002 || errorCode == 4003 || errorCode == 4004) {
                    failCode = 9006;
                } else {
                    failCode = 9003;
                }
                fail(failCode, errorMsg);
                return;
            }

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String result = sb.toString();
            Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, resultCode, result);

            // 判断请求是否已经终止
            if (mStop) {
                fail(9002, "");
                return;
            }

            // 解析JSON
            Response fmRes = (Response) JsonUtils.fromJson(result, mResponseClass);
            if (fmRes != null) {
                success((T) fmRes);
                return;
            } else {
                Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                fail(9000, "");
                return;
            }
        } catch (JSONException e) {
            Lgs.e(TAG, e);
            fail(9003, "");
        } catch (Exception e) {
            Lgs.e(TAG, e);
            fail(9003, e.getMessage());

        } finally {
            // 最后一定要关闭reader和连接
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Queues run on NetworkExecutor and returns this at once; results arrive later through the
     * callbacks.
     */
    public Request send() {
        NetworkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    public T test() {
        return null;
    }
}
