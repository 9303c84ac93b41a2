// Stand-in for the device identifier (OAID) module (com.evvanor.oaid): no OAID provider is present,
// so OAID is unsupported and a lookup answers "" at once.
package com.evvanor.oaid;

import android.content.Context;

public class MyOAID {

    public static boolean isSupportOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, ResultCallBack callBack) {
        callBack.onResult("");
    }
}
