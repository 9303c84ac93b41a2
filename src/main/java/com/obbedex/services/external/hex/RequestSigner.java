/*
 * Builds the pieces of a signed request: random nonces, an unencoded query string from an ordered
 * map, and an HMAC-SHA256 over method, path, headers and body. The key is process-wide and must be
 * set before signing.
 */
package com.obbedex.services.external.hex;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs channel API requests: HMAC-SHA256 (hex) of method, path, signed headers and body, one per
 * line, keyed with the app key (set by UserManager.init).
 */
public class RequestSigner {
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Volatile so a key set on one thread is seen by threads that sign; a null key is stored as
     * "".
     */
    private static volatile String defaultKey = "";

    public static void setDefaultKey(String key) {
        defaultKey = key == null ? "" : key;
    }

    public static String generateNonce(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 letters and digits. Length 0 gives "",
            // and a negative length makes the StringBuilder constructor throw.
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /** "k=v&k=v" in the map's order; null values become "". */
    public static String buildQueryString(LinkedHashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Neither keys nor values are URL-encoded here, so they must already be in their final
            // form.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /** Returns "" when signing fails. */
    public static String signWithDefaultKey(String method, String pathQuery, String signHeaders, String body) {
        // Example: method "POST", path "/a?b=1", headers "h" and a null body give
        // "POST\n/a?b=1\nh\n".
        String content = method + "\n" + pathQuery + "\n" + signHeaders + "\n" + (body == null ? "" : body);
        try {
            return CryptoUtil.hmacSha256(defaultKey, content);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }
}
