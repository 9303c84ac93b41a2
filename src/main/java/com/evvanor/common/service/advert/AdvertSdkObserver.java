package com.evvanor.common.service.advert;

import android.content.Context;

import com.evvanor.common.service.advert.impl.AdvertStatusEnum;

/**
 * 观察者
 *
 */
public interface AdvertSdkObserver {

    /**
     * 上报广告状态
     */
    void reportAdvertEvent(Context context, AdvertStatusEnum status, Object qxAdvertStatus);

}
