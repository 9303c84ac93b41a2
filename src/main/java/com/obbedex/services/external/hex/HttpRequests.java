/*
 * Sends HTTP requests described by a RequestBuilder over HttpURLConnection, with instances shared
 * by name in a static map. execute runs each request on the caller's thread or on a cached pool
 * made on demand, and retries failed exchanges. It then hands the body first to the interceptor
 * from init and, unless the interceptor takes it, to the builder's callback. init and release
 * manage the interceptor and the pool; a released instance makes a new pool on its next request.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pay module's HTTP client, one per name. A request's body is sent as JSON; its callback gets
 * the reply body (null when the request failed) and the request key, on a worker thread when the
 * request is async. The predicate given to init sees every reply first and may take it (true).
 */
public class HttpRequests {
    /**
     * Guarded by the class lock in obtain; entries are never removed, so a name keeps one instance
     * for the life of the process.
     */
    private static final HashMap<String, HttpRequests> instances = new HashMap<>();

    private ExecutorService executor;
    private PairPredicate interceptor;

    public static synchronized HttpRequests obtain(String name) {
        HttpRequests requests = instances.get(name);
        if (requests == null) {
            requests = new HttpRequests();
            instances.put(name, requests);
        }
        return requests;
    }

    public static HttpRequests getInstance(String name) {
        return obtain(name);
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /**
     * Each call replaces the interceptor, while an existing pool is kept.
     */
    public synchronized void init(Context context, PairPredicate interceptor) {
        this.interceptor = interceptor;
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void execute(final RequestBuilder builder) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String body = null;
                // The loop runs at most retryCount + 1 times and stops at the first non-null body:
                // retryCount 2 allows three tries, and a negative count allows one. Error statuses
                // still return a body, so only failed exchanges are retried.
                for (int attempt = 0; attempt <= Math.max(0, builder.retryCount) && body == null; attempt++) {
                    body = perform(builder);
                }
                // Read once into a local, so a concurrent init cannot swap it between the check
                // and the call.
                PairPredicate first = interceptor;
                if (first != null && first.matches(body, builder.requestKey)) {
                    return;
                }
                if (builder.callback != null) {
                    builder.callback.matches(body, builder.requestKey);
                }
            }
        };
        ExecutorService pool;
        synchronized (this) {
            // Creates the pool when init was never called or release has run, so execute works on
            // its own.
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            pool = executor;
        }
        if (builder.async) {
            pool.execute(task);
        } else {
            // Synchronous requests block the caller, and the interceptor and callback then run on
            // the calling thread.
            task.run();
        }
    }

    /** The reply body (of any status), or null when the exchange failed. */
    private static String perform(RequestBuilder builder) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(TextUtils.isEmpty(builder.method) ? "GET" : builder.method);
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (builder.body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given there.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(builder.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream, so the body of a failed status also
            // reaches the callback; with no stream the result is an empty string, which is not
            // retried.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            SdkLog.info("request failed: " + builder.url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class RequestBuilder {
        public String method;
        public String url;
        public String requestKey;
        public boolean async;
        public int retryCount;
        public PairPredicate callback;
        private String body;
        private final Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        /**
         * Replaces all earlier headers with a copy of the map's entries; null leaves no headers.
         */
        public void setHeaders(Map<String, String> headers) {
            this.headers.clear();
            if (headers != null) {
                this.headers.putAll(headers);
            }
        }
    }
}
