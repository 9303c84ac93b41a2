/*
 * Splash ad handle with abstract load, readiness check and show.
 */
package com.evvanor.common.feature;

public abstract class QxSplashAd {
    public abstract void load();

    public abstract void show();

    public abstract boolean isReady();
}
