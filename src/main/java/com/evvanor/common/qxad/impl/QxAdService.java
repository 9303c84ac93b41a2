/*
 * Contract for an ad backend: it is initialized with the application and context, then shows
 * plain, banner, template, splash, interstitial or reward video ads. It reports results through
 * AdShowCallBack and has teardown calls in destoryAd and CloseAd.
 */
package com.evvanor.common.qxad.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

public interface QxAdService {
    void initAd(Application application, Context context);
    void showAd(AdShowCallBack callBack);
    void showAd(Activity activity,int type,AdShowCallBack callBack);
    void loadBannerAd(Activity activity,int type,FrameLayout frameLayout,AdShowCallBack callBack);
    void showBannerAd(Activity activity,AdShowCallBack callBack);
    void showTemplateAd(Activity activity,AdShowCallBack callBack);
    void showSplashAd(Activity activity,AdShowCallBack callBack);
    void showInterstitialAd(Activity activity,AdShowCallBack callBack);
    void showRewardVideoAd(Activity activity,AdShowCallBack callBack);
    void Special();
    void Personal();
    void destoryAd();
    void CloseAd();
}
