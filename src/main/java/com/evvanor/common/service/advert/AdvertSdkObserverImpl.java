package com.evvanor.common.service.advert;

import android.content.Context;

import com.evvanor.common.service.advert.impl.AdvertStatusEnum;
import com.evvanor.common.service.installreceiver.api.InstallAppReceiver;
import com.evvanor.utils.futils.FLoggerUtil;

import java.util.HashSet;

/**
 * Shared subject that keeps a set of ad observers and passes each ad status report on to all of
 * them. getInstance builds the single instance on its first call. That first call also registers
 * the install-app broadcast receiver with the given context and sets the flag that
 * notifyAdvertReport checks before reporting.
 */
public class AdvertSdkObserverImpl implements AdvertSdkObserverable {

    /**
     * A HashSet, so registering the same observer twice keeps one entry, and the notification
     * order is not defined.
     */
    private HashSet<AdvertSdkObserver> mSetAdvert = new HashSet<>();
    private static AdvertSdkObserverImpl advertImpl;
    private static boolean isAdvertPackage;
    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static AdvertSdkObserverImpl getInstance(Context context) {
        if (advertImpl == null) {
            if(context.getClass().getResource("/META-INF/qxConfig.properties") != null) {
                isAdvertPackage = true;
                InstallAppReceiver.registerInstallAppBroadcastReceiver(context);
            }
            isAdvertPackage = true;
            InstallAppReceiver.registerInstallAppBroadcastReceiver(context);
            advertImpl = new AdvertSdkObserverImpl();
        }
        return advertImpl;
    }
    private AdvertSdkObserverImpl() {
    }

    @Override
    public void registerAdvert(AdvertSdkObserver advertSdkObserver) {
        mSetAdvert.add(advertSdkObserver);

    }
    @Override
    public void removeAdvert(AdvertSdkObserver advertSdkObserver) {
        if(!mSetAdvert.isEmpty()) {
            mSetAdvert.remove(advertSdkObserver);

        }
    }

    /**
     * 判断订阅者是否为空
     * @return true 为空 false 不为空
     */
    public boolean isAdvertEmpty() {
       if(mSetAdvert.isEmpty()) {
           return true;
       } else {
           return false;
       }
    }

    @Override
    public void notifyAdvertReport(Context context, AdvertStatusEnum status, Object qxAdvertStatus) {
        // Reports are dropped unless getInstance has set the flag.
        if (!isAdvertPackage){
            return;
        }
        FLoggerUtil.d("上报事件："+status);
        if(!mSetAdvert.isEmpty()) {
            for (AdvertSdkObserver advertSdkObserver : mSetAdvert) {
                advertSdkObserver.reportAdvertEvent(context, status, qxAdvertStatus);
            }
        }
    }
}
