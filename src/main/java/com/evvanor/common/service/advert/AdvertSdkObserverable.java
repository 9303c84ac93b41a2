package com.evvanor.common.service.advert;

import android.content.Context;

import com.evvanor.common.service.advert.impl.AdvertStatusEnum;

/**
 * 被观察者
 *
 */
public interface AdvertSdkObserverable {

    /**
     * 观察广告事件，完成订单
     * @param advertSdkObserver
     */
    void registerAdvert(AdvertSdkObserver advertSdkObserver);
    /**
     * 移除观察者
     * @param advertSdkObserver
     */
    void removeAdvert(AdvertSdkObserver advertSdkObserver);
    /**
     * 通知观察者，广告事件处理
     */
    void notifyAdvertReport(Context context, AdvertStatusEnum status, Object qxAdvertStatus);
}
