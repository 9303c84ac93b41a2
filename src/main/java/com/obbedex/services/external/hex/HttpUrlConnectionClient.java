/*
 * Sends one HTTP request described by a ServerConfig and reports the result to an ApiCallback.
 * onComplete opens a connection to getUrl() and copies the player headers onto it. It then adds a
 * random nonce and a timestamp in seconds, and signs four things through RequestSigner: the method
 * string from getHost(), the base path, those headers and any POST body. For a POST it writes the
 * body next. A code from the accepted success set leads to the body being read, parsed by
 * JsonUtils into getTargetClass() and passed to onResponse; other codes and I/O failures go to
 * onError.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUrlConnectionClient implements ResultCallback {
    /**
     * Milliseconds a read on the open connection may block before it fails with an IOException,
     * which reaches onError. The value is 5000 unless the two-argument constructor sets it.
     */
    private int readTimeout = 5000;

    /**
     * Milliseconds allowed to establish the connection, applied the same way as readTimeout.
     */
    private int connectTimeout = 5000;

    public HttpUrlConnectionClient() {
    }

    /**
     * Both values are in milliseconds and go straight to HttpURLConnection. Zero means no timeout
     * there, and a negative value makes the setter throw IllegalArgumentException, which
     * onComplete does not catch.
     */
    public HttpUrlConnectionClient(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    @Override // com.obbedex.services.external.hex.ResultCallback
    public void onComplete(ServerConfig serverConfig, ApiCallback callback) {
        BufferedReader reader = null;
        Object[] objArr = new Object[1];
        objArr[0] = "request url: " + serverConfig.getUrl();
        Logger.debug(objArr);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverConfig.getUrl()).openConnection();
            // header is what gets copied onto the connection. signHeaders, which also receives the
            // nonce and timestamp below, is what gets signed.
            LinkedHashMap<String, String> header = DeviceInfo.getPlayerHeaders();
            LinkedHashMap<String, String> signHeaders = DeviceInfo.getPlayerHeaders();
            if (signHeaders == null) {
                // The player headers are null when reflection fails; only nonce and time are signed then.
                signHeaders = new LinkedHashMap<>();
            }
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            String randomNoice = RequestSigner.generateNonce(8);
            connection.setRequestProperty("X-Client-Nonce", randomNoice);
            signHeaders.put("X-Client-Nonce", randomNoice);
            // Whole seconds by integer division: 1234567 ms gives "1234".
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            connection.setRequestProperty("X-Client-Ts", ts);
            signHeaders.put("X-Client-Ts", ts);
            String pathQueryString = serverConfig.getBasePath();
            Logger.debugWithTag("UrlConnectionClient", "execute: path_qs = " + pathQueryString);
            // Built after both client headers are put, so the signature covers the nonce and the
            // timestamp.
            String signString = RequestSigner.buildQueryString(signHeaders);
            Logger.debugWithTag("UrlConnectionClient", "execute: sign_headers_str = " + signString);
            // Only a non-empty POST body takes part in the signature
            String bodyStr = "POST".equals(serverConfig.getHost()) && !TextUtils.isEmpty(serverConfig.getDescription()) ? serverConfig.getDescription() : "";
            Logger.debugWithTag("UrlConnectionClient", "execute: body_str = " + bodyStr);
            // The method is upper-cased only for signing. A null getHost() throws
            // NullPointerException here, before anything is sent.
            String sign = RequestSigner.signWithDefaultKey(serverConfig.getHost().toUpperCase(), pathQueryString, signString, bodyStr);
            connection.setRequestProperty("X-Client-Sign", sign);
            Logger.debugWithTag("UrlConnectionClient", "execute: sign_str = " + sign);
            // The method string is used as given, so getHost() must already be upper-case: "post"
            // makes this throw ProtocolException and also fails the "POST" checks.
            connection.setRequestMethod(serverConfig.getHost());
            // These timeouts are set before the connection opens: getOutputStream opens it for a
            // POST, getResponseCode otherwise.
            connection.setReadTimeout(this.readTimeout);
            connection.setConnectTimeout(this.connectTimeout);
            if ("POST".equals(serverConfig.getHost())) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // getOutputStream sends the request line and headers, so every setRequestProperty
                // call must come before it; the bytes written come from getName().
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(serverConfig.getName());
                os.close();
            }
            int responseCode = connection.getResponseCode();
            Logger.debug("response code: " + responseCode);
            // Only 200, 201, 202, 204, 205 and 206 count as success. A 203 or a 404 takes this
            // branch, and onError receives an Exception whose message is the response message.
            if (responseCode != 200 && responseCode != 202 && responseCode != 201 && responseCode != 204 && responseCode != 205 && responseCode != 206) {
                Logger.error("response code not valid, response message: " + connection.getResponseMessage());
                if (callback != null) {
                    callback.onError(new Exception(connection.getResponseMessage()));
                }
                return;
            }
            // Reached only for accepted codes, so an error body is never read.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            // readLine strips line terminators, so the lines are joined with no separator: "{\n}"
            // arrives as "{}".
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    responseBuilder.append(line);
                } else {
                    // An empty body, as a 204 gives, reaches JsonUtils.fromJson as "".
                    String response = responseBuilder.toString();
                    Logger.debug("response content: " + response);
                    if (callback != null) {
                        Object bean = JsonUtils.fromJson(response, serverConfig.getTargetClass());
                        callback.onResponse(bean);
                    }
                    return;
                }
            }
        } catch (MalformedURLException e7) {
            Logger.exception(e7);
            if (callback != null) {
                callback.onError(e7);
            }
        } catch (ProtocolException e5) {
            Logger.exception(e5);
            if (callback != null) {
                callback.onError(e5);
            }
        } catch (IOException e3) {
            Logger.exception(e3);
            if (callback != null) {
                callback.onError(e3);
            }
        } finally {
            // The reader is closed before disconnect. Both run on every path, including the early
            // return for a rejected code.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
