/*
 * Rewarded-video handle that loads with a Context. Readiness checks come plain or keyed by edge,
 * and show comes plain, edge-keyed or listener-taking, all abstract.
 */
package com.evvanor.common.feature;

import android.content.Context;

public abstract class QxRewardVideoAd {
    public abstract void load(Context context);

    public abstract void show();

    public abstract void show(String edge, String edage_index);

    public abstract void show(QxAdRewardVideoListener listener);

    public abstract boolean isReady();

    public abstract boolean isReady(String edge);
}
