/*
 * Callbacks for banner and interstitial ads: failure with code and message, or close with a flag.
 */
package com.evvanor.common.feature;

public interface QxAdListener {
    void onAdFailed(String errorCode, String errorMsg);

    void onAdClosed(boolean success);
}
