/*
 * Splash listener that additionally reports a deeplink outcome as a success flag.
 */
package com.evvanor.common.feature;

public interface QxSplashExListener extends QxSplashAdListener{
    void onDeeplinkCallback(boolean success);
}
