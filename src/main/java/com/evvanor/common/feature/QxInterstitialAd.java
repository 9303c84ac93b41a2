/*
 * Interstitial ad handle: load, plus an edge-keyed readiness check and an edge-keyed show.
 */
package com.evvanor.common.feature;

public abstract class QxInterstitialAd {
    public abstract void show(String edge, String edgeIndex);

    public abstract void load();

    public abstract boolean isReady(String edge);
}
