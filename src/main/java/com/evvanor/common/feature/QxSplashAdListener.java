/*
 * Splash callbacks for dismissal, load result as a flag, and load timeout.
 */
package com.evvanor.common.feature;

public interface QxSplashAdListener {
    void onAdDismiss();
    void onAdLoaded(boolean load);
    void onAdLoadTimeout();
}
