/*
 * Lazily created singleton that checks once, on the first getInstance call, whether
 * com.evvanor.oaid.MyOAID can be loaded, and keeps the answer in the static hasOaidApi flag.
 * getOAID reads that flag, so getInstance must run before it. When the class is absent or the
 * device is reported unsupported, the callback gets an empty string; otherwise the result from
 * MyOAID is passed on unchanged.
 */
package com.evvanor.utils.device;

import android.content.Context;

import com.evvanor.oaid.MyOAID;
import com.evvanor.oaid.ResultCallBack;
import com.evvanor.utils.callback.OnOaidCallBack;

/**
 * 操作oaid的方法
 */
public class OaidSdkManager {

    static boolean hasOaidApi;

    private static OaidSdkManager initSdkManager;

    public static OaidSdkManager getInstance() {
        if (initSdkManager == null) {
            initSdkManager = new OaidSdkManager();
            try {
                //需要加入对应的依赖
                Class.forName("com.evvanor.oaid.MyOAID");
                hasOaidApi = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                hasOaidApi = false;
            }
        }
        return initSdkManager;
    }

    /**
     * 获取oaid
     */
    public void getOAID(Context context, OnOaidCallBack callBack) {
        if (hasOaidApi) {
            // An empty string means "no OAID" here and in the missing-class branch, so callers
            // cannot tell these two cases apart.
            if (!MyOAID.isSupportOAID(context)) {
                callBack.OnResult("");
                return;
            }

            MyOAID.getOAID(context, new ResultCallBack() {
                @Override
                public void onResult(final String oaid) {
                    callBack.OnResult(oaid);
                }
            });


        } else {
            callBack.OnResult("");
        }
    }
}
