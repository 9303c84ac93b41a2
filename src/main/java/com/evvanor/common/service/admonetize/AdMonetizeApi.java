/*
 * Shared entry point for ad monetization that forwards each init and create call to one
 * IAdMonetizeOberver chosen when the singleton is built. The constructor reads an app id from
 * configuration through ConfigJsonCatchUtil with SDKManager.mApplication, so that application must
 * be set before the first getInstance call. With an empty id the no-op manager is installed, and
 * its create methods return null, so callers must handle a null ad object.
 */
package com.evvanor.common.service.admonetize;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.admonetize.impl.AdMonetizeEmptyManager;
import com.evvanor.utils.ConfigJsonCatchUtil;

public class AdMonetizeApi {

    /**
     * Built lazily by getInstance on first use.
     */
    private static AdMonetizeApi adMonetizeApi=null;
    private IAdMonetizeOberver adMonetizeOberver;

    public static AdMonetizeApi getInstance(){
        if (adMonetizeApi == null){
            adMonetizeApi = new AdMonetizeApi();
        }
        return adMonetizeApi;
    }

    private AdMonetizeApi(){
        // The id is read once, so the implementation chosen here stays fixed for the life of the
        // singleton.
        String appId = ConfigJsonCatchUtil.getTopOnAppId(SDKManager.mApplication);
        if(TextUtils.isEmpty(appId)){
            // TextUtils.isEmpty counts both null and "" as missing, so either one selects the
            // no-op manager.
            adMonetizeOberver = new AdMonetizeEmptyManager();
            return;
        }
    }

    /**
     * 渠道初始化
     */
    @Deprecated
    public void initSDK(Context context){
        adMonetizeOberver.initSDK(context);
    }

    /**
     * 三方渠道初始化
     */
    public void initAcSDK(Context context){
        // Use this instead of the deprecated initSDK; both only forward to the current
        // implementation.
        adMonetizeOberver.initAcSDK(context);
    }
    /**
     * 激励视频
     */
    public QxRewardVideoAd CreateRewardVideoAd(Activity context, QxAdInfo QxAdInfo, QxAdRewardVideoListener imp){
        return adMonetizeOberver.CreateRewardVideoAd(context,QxAdInfo,imp);
    }

    /**
     * Banner广告创建
     */
    public QxBannerView CreateBannerAd(Activity context, QxAdInfo QxAdInfo, QxBannerStyle qxAdStyle, FrameLayout parent, QxAdListener listener){
        return adMonetizeOberver.CreateBannerAd(context,QxAdInfo,qxAdStyle,parent,listener);
    }
    /**
     * 插屏广告
     */

    public QxInterstitialAd CreateInterstitialAd(Activity activity, QxAdInfo addrInfo, QxAdListener adListener){
        return adMonetizeOberver.CreateInterstitialAd(activity,addrInfo,adListener);
    }
    /**
     * 开屏广告
     */
    public QxSplashAd CreateSplashAd(Activity activity, FrameLayout container, QxSplashExListener listener ){
        return adMonetizeOberver.CreateSplashAd(activity,container,listener);
    }
}
