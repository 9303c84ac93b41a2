/*
 * Forwards ad calls from a shared manager to an ad implementation loaded by class name through
 * reflection. initAd must run first, because it resolves the implementation and initializes it
 * with the application and context. The show and banner methods then call the stored
 * implementation directly.
 */
package com.evvanor.common.qxad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.evvanor.common.qxad.impl.AdShowCallBack;
import com.evvanor.common.qxad.impl.QxAdService;

public class QxAdManager {
    private  static QxAdManager qxAdManager;
    QxAdService mAdImpl;

    public static QxAdManager getInstance() {
        if (qxAdManager == null){
            qxAdManager = new QxAdManager();
        }
        return qxAdManager;
    }

    public void initAd(Application application, Context context) {
        mAdImpl = getCommonInterfaceImpl(context);
        mAdImpl.initAd(application, context);
    }
    public void showAd(AdShowCallBack callBack) {
        mAdImpl.showAd(callBack);
    }
    public void showAd(Activity activity,int type, AdShowCallBack callBack) {
        mAdImpl.showAd(activity,type,callBack);
    }

    public void loadBannerAd(Activity activity,int type, FrameLayout frameLayout,AdShowCallBack callBack) {
        mAdImpl.loadBannerAd(activity,type,frameLayout,callBack);
    }
    /**
     * 获取具体的实现
     */
    public QxAdService getCommonInterfaceImpl(Context ctx) {
        // Loads the class only while mAdImpl is null, so later calls return the cached object. If
        // the class is absent or cannot be instantiated, the exception is printed and null is
        // returned.
        try {
            if (mAdImpl == null) {
                String strClassName = "com.evvanor.ad.QxAdApi";
                Class<?> clz = Class.forName(strClassName);
                mAdImpl = (QxAdService) clz.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mAdImpl;
    }
}
