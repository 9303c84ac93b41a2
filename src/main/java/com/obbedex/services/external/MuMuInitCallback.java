/*
 * Receives the init outcome, success or failure, and separately the privacy result as a boolean.
 */
package com.obbedex.services.external;

public interface MuMuInitCallback {
    void onSuccess();

    void onFailed();

    void onPrivacyResult(boolean result);
}
