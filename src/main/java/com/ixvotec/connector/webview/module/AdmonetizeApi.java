/*
 * Creates a reward video ad through the QxSDK singleton for the given activity and keeps it in the
 * public mRewardVideoAd field, logging any reported failure code and message.
 */
package com.ixvotec.connector.webview.module;

import android.app.Activity;

import com.evvanor.common.QxSDK;
import com.evvanor.common.feature.QxAdRewardVideoListener;
import com.evvanor.common.feature.QxRewardVideoAd;
import com.evvanor.utils.futils.LoggerUtil;

public class AdmonetizeApi {
    public QxRewardVideoAd mRewardVideoAd;

    public void initAdmonetize(Activity activity){

        mRewardVideoAd = QxSDK.getInstance().CreateRewardVideoAd(activity, new QxAdRewardVideoListener() {
            @Override
            public void onAdFailed(String errCode, String msg) {
                LoggerUtil.d("onAdFailed errCode:"+errCode+" msg:"+msg);
            }

            // Closing the ad is ignored, whether or not isReward is true.
            @Override
            public void onAdClosed(boolean isReward) {

            }

        });

    }
}
