/*
 * Holds one PayHelper for the singleton and passes a payment executor into it. NCallback adapts a
 * plugin Callback into a PayHelper.PayCallback that is invoked at most once.
 */
package com.obbedex.services.external;

import com.obbedex.services.external.hex.PayHelper;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridge {
    private final PayHelper impl = new PayHelper();
    private static MPayBridge sInstance = null;

    /**
     * Lazy singleton built with check, lock, check. The lock is taken on PayHelper.class.
     */
    public static MPayBridge getInstance() {
        if (sInstance == null) {
            synchronized (PayHelper.class) {
                if (sInstance == null) {
                    sInstance = new MPayBridge();
                }
            }
        }
        return sInstance;
    }

    /**
     * MPay支付实现
     */
    public final PayHelper getImpl() {
        return impl;
    }

    /**
     * 注册系统支付实现的回调
     */
    public void registerExecutor(final MPayPluginExecutor executor) {
        getImpl().setPayExecutor(executor);
    }

    public static final class NCallback implements Callback {
        private PayHelper.PayCallback mCallback;

        public NCallback(final PayHelper.PayCallback t) {
            mCallback = t;
        }

        @Override
        public void invoke(int code,String msg) {
            if (mCallback != null) {
                mCallback.onPayResult(code,msg);
            }
            // Cleared after the first call, so any later invoke does nothing and the wrapped
            // callback can be collected.
            mCallback = null;
        }
    }
}
