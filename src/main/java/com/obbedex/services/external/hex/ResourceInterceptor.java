/*
 * Prefetches one page on a pool thread and keeps its bytes, MIME type and charset in memory. When
 * the web view later asks for that exact url, intercept hands the stored copy out once and removes
 * it. Only a completed 200 download is stored. If the lookup happens before the download ends, the
 * web view loads the page itself, and the late entry stays until that url is intercepted again.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a page ahead of time and serves it once to the web view that asks for the same url.
 */
public class ResourceInterceptor {

    /**
     * Keyed by the exact url string. It is written on pool threads and read on the web view's
     * thread, so every access locks on the map.
     */
    private final Map<String, Preloaded> cache = new HashMap<>();

    private static class Preloaded {
        String mimeType;
        String encoding;
        byte[] data;
    }

    /**
     * Downloads the url on a pool thread; failures are only logged.
     */
    public void preload(final String url) {
        // The "http" prefix admits both http and https; any other scheme, or an empty url, is
        // ignored.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 leaves no entry, so intercept returns null and the
                    // web view loads the page normally.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    Preloaded preloaded = new Preloaded();
                    String contentType = connection.getContentType();
                    preloaded.mimeType = "text/html";
                    preloaded.encoding = "utf-8";
                    // Example: "text/html; charset=GBK" gives MIME "text/html" and encoding "GBK".
                    // Without a charset part, the utf-8 default stays, and without a header both
                    // defaults stay.
                    if (contentType != null) {
                        String[] parts = contentType.split(";");
                        preloaded.mimeType = parts[0].trim();
                        for (String part : parts) {
                            if (part.trim().startsWith("charset=")) {
                                preloaded.encoding = part.trim().substring("charset=".length());
                            }
                        }
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    preloaded.data = out.toByteArray();
                    synchronized (cache) {
                        // A second preload of the same url replaces the earlier entry.
                        cache.put(url, preloaded);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The preloaded page for this url, handed out once; null lets the web view load it itself.
     */
    public WebResourceResponse intercept(String url) {
        Preloaded preloaded;
        synchronized (cache) {
            // Removing rather than reading makes each download serve one request only; a reload of
            // the same url goes to the network.
            preloaded = cache.remove(url);
        }
        if (preloaded == null) {
            return null;
        }
        return new WebResourceResponse(preloaded.mimeType, preloaded.encoding, new ByteArrayInputStream(preloaded.data));
    }
}
