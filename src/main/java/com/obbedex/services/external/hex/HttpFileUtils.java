/*
 * Download and cache helpers: download fetches a URL with GET and five-second timeouts and drains
 * the body through readBytes, getMimeType picks a content type from the URL ending, and
 * toCacheFileName flattens a URL into one file name. Download and read failures are logged and
 * reported as null rather than thrown.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileUtils {

    /**
     * Only regular files are deleted; directories and missing paths are left alone, and the delete
     * result is ignored.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        }
    }


    /**
     * Closes only its own output buffer; the input stays open for the caller, and download closes
     * it itself. Returns null after an IOException.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byte[] buffer = new byte[1024 * 4];
            int n = 0;
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            StreamUtils.closeQuietly(byteArrayOutputStream);
        }
        return null;
    }

    /**
     * 下载资源
     */
    static byte[] download(String url) {
        URL imageUrl = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            int responseCode = conn.getResponseCode();
            // Any code from 200 to 399 counts as success and its body is read; other codes return
            // null without reading a body.
            if (responseCode >= 200 && responseCode < 400) {
                is = conn.getInputStream();
                return readBytes(is);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            // Runs on every path, including the early returns, so the stream and the connection
            // are released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Matching is by suffix only, so a trailing query string hides the extension; the #/sdk route
     * and any unknown ending give text/html.
     */
    public static String getMimeType(String url) {
        if (url.endsWith("#/sdk")) {
            return "text/html";
        } else if (url.endsWith(".js")) {
            return "text/javascript";
        } else if (url.endsWith(".css")) {
            return "text/css";
        } else if (url.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (url.endsWith(".png")) {
            return "image/png";
        } else if (url.endsWith(".html")) {
            return "text/html";
        } else {
            return "text/html";
        }
    }

    public static String toCacheFileName(String url) {
        String cacheName = url.replace("https://", "");
        cacheName = cacheName.replace("http://", "");
        cacheName = cacheName.replace("/", "_");
        return cacheName;
    }
}
