package com.evvanor.common.service.admonetize.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.evvanor.common.feature.IAdMonetizeOberver;
import com.evvanor.common.feature.QxAdInfo;
import com.evvanor.common.feature.QxAdListener;
import com.evvanor.common.feature.QxAdRewardVideoListener;
import com.evvanor.common.feature.QxBannerStyle;
import com.evvanor.common.feature.QxBannerView;
import com.evvanor.common.feature.QxInterstitialAd;
import com.evvanor.common.feature.QxRewardVideoAd;
import com.evvanor.common.feature.QxSplashAd;
import com.evvanor.common.feature.QxSplashExListener;

/**
 * No-op implementation of the ad monetization interface, used when no ad app id is configured.
 * Both init methods do nothing, and each create method returns null without touching its arguments
 * or calling the listener.
 */
public class AdMonetizeEmptyManager implements IAdMonetizeOberver {
    @Override
    public void initSDK(Context context) {

    }

    @Override
    public void initAcSDK(Context context) {

    }

    @Override
    public QxRewardVideoAd CreateRewardVideoAd(Activity context, QxAdInfo QxAdInfo, QxAdRewardVideoListener qxAdListener) {
        return null;
    }

    @Override
    public QxBannerView CreateBannerAd(Activity context, QxAdInfo QxAdInfo, QxBannerStyle qxAdStyle, FrameLayout parent, QxAdListener listener) {
        return null;
    }

    @Override
    public QxInterstitialAd CreateInterstitialAd(Activity activity, QxAdInfo addrInfo, QxAdListener adListener) {
        return null;
    }

    @Override
    public QxSplashAd CreateSplashAd(Activity activity, FrameLayout container, QxSplashExListener listener) {
        return null;
    }
}
