/*
 * Performs blocking HTTP calls over HttpURLConnection: form POSTs returning the body, a plain GET,
 * and JSON POST or query-string GET calls that report status and body through a callback. Every
 * request goes through open, which sets the method and timeouts, and readBody, which reads the
 * whole reply as UTF-8 and disconnects. Failures are printed and become null, an empty string or
 * code -1, depending on the method.
 */
package com.evvanor.utils.httpdns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * HttpURLConnection 请求，均为同步方法，需在子线程调用
 */
public class HttpUtil {
    /**
     * Milliseconds: 10 s to connect and 15 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public interface StringCallback {
        /**
         * @param code HTTP状态码，请求失败为 -1
         */
        void invoke(int code, String response);
    }

    /**
     * POST 表单参数，返回内容，失败返回 null
     */
    public static String httpPostForJson(String url, Map<String, String> params) {
        // Both form-post methods share postForm and return the same raw text; neither one parses
        // it.
        return postForm(url, params);
    }

    public static String httpPostForStr(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    /**
     * GET 请求，失败或错误状态返回空串
     */
    public static String httpGetStr(String url) {
        try {
            HttpURLConnection conn = open(url, "GET");
            int code = conn.getResponseCode();
            String body = readBody(conn);
            // readBody has already consumed the body; a status of 400 or more discards it and
            // returns an empty string.
            return code < 400 ? body : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * POST JSON 文本
     */
    public static void sendPostRequest(String url, String json, StringCallback callback) {
        exchange("POST", url, json, false, callback);
    }

    /**
     * GET 请求，json 的各个键值拼接为查询参数
     *
     * @param noCache 为 true 时不使用缓存
     */
    public static void sendGetRequest(String url, String json, boolean noCache, StringCallback callback) {
        exchange("GET", url, json, noCache, callback);
    }

    private static void exchange(String method, String url, String json, boolean noCache, StringCallback callback) {
        int code;
        String response = null;
        try {
            boolean post = "POST".equals(method);
            // For GET the JSON text is flattened into the URL; for POST it becomes the body, and a
            // null body is sent as empty text.
            HttpURLConnection conn = open(post ? url : appendQuery(url, json), method);
            conn.setUseCaches(!noCache);
            if (post) {
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                write(conn, json == null ? "" : json);
            }
            // On any exception, code becomes -1 and response stays null; the callback still runs
            // on the calling thread.
            code = conn.getResponseCode();
            response = readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        if (callback != null) {
            callback.invoke(code, response);
        }
    }

    private static String postForm(String url, Map<String, String> params) {
        try {
            HttpURLConnection conn = open(url, "POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder body = new StringBuilder();
            if (params != null) {
                // Keys and values are URL-encoded as UTF-8, and a null value becomes empty; for
                // example a=1 2 and b=null give a=1+2&b= in the map's iteration order.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            write(conn, body.toString());
            // Returns the body for any status, taken from the error stream when the status is 400
            // or above.
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String appendQuery(String url, String json) throws Exception {
        if (json == null || json.trim().isEmpty()) {
            return url;
        }
        JSONObject object = new JSONObject(json);
        StringBuilder sb = new StringBuilder(url);
        // Starts with & if the URL already has a query, otherwise ?, then uses & between pairs; /p
        // with {"a":1,"b":"x y"} becomes /p?a=1&b=x+y. Nested objects are sent as their JSON text.
        char sep = url.contains("?") ? '&' : '?';
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            sb.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(object.optString(key), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static void write(HttpURLConnection conn, String body) throws Exception {
        // Output must be enabled before getOutputStream for a request body to be sent; the stream
        // is closed even if the write fails.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // getInputStream throws for error statuses, so 400 and above read the error stream
        // instead; that stream can be null, which gives an empty string.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
