/*
 * Contract an ad-monetization backend implements: two Context-based init calls, plus factories
 * returning splash, banner, interstitial and rewarded-video ad objects bound to an Activity, a
 * configuration and a listener.
 */
package com.evvanor.common.feature;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public interface IAdMonetizeOberver {
    void initAcSDK(Context context);

    void initSDK(Context context);

    QxSplashAd CreateSplashAd(Activity activity, FrameLayout container, QxSplashExListener secene);

    QxBannerView CreateBannerAd(Activity activity, QxAdInfo adInfo, QxBannerStyle style, FrameLayout container, QxAdListener secene);

    QxInterstitialAd CreateInterstitialAd(Activity activity, QxAdInfo adInfo, QxAdListener secene) ;

    QxRewardVideoAd CreateRewardVideoAd(Activity activity, QxAdInfo adInfo, QxAdRewardVideoListener secene);
}
