/*
 * Rewarded-video callbacks, with the same shape as QxAdListener but a distinct type.
 */
package com.evvanor.common.feature;

public interface QxAdRewardVideoListener {
    void onAdFailed(String errorCode, String errorMsg);

    void onAdClosed(boolean success);
}
