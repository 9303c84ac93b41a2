/*
 * Process-wide holder for two OAID strings, created with double-checked locking over a volatile
 * instance. init asks OaidSdkManager for the OAID and stores whatever its callback delivers in
 * mOaid. getOaid returns an empty string until that callback runs or setOaid is called. The second
 * value is changed only through its own setter.
 */
package com.evvanor.utils.device;

import android.content.Context;

import com.evvanor.utils.callback.OnOaidCallBack;

/**
 * oaid 的工具方法
 */
public class OaidUtil {
    /**
     * Volatile, so a value written on the callback's thread is visible to readers on other
     * threads.
     */
    private volatile String mOaid = "";
    private volatile String mTouTiaoOaid = "";

    private static volatile OaidUtil instance;

    public static OaidUtil getInstance() {
        if (instance == null) {
            synchronized (OaidUtil.class) {
                if (instance == null)
                    instance = new OaidUtil();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Nothing is returned here; callers must read getOaid later.
        OaidSdkManager.getInstance().getOAID(context, new OnOaidCallBack() {
            @Override
            public void OnResult(String oaid) {
                mOaid = oaid;
            }
        });
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public String getTouTiaoOaid() {
        return mTouTiaoOaid;
    }

    public void setTouTiaoOaid(String touTiaoOaid) {
        this.mTouTiaoOaid = touTiaoOaid;
    }
}
