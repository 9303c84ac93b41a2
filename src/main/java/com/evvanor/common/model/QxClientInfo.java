/*
 * Reads and writes the "AgreeSecret" boolean through SpUtils; the static field only mirrors the
 * last value read or written.
 */
package com.evvanor.common.model;

import android.content.Context;

import com.evvanor.utils.storage.SpUtils;

public class QxClientInfo{
    private static boolean agreeSecret;
    public static boolean isAgreeSecret(Context mContext) {
       // Reloaded from storage on each call, so the stored value is returned even if the field
       // differs.
       agreeSecret=SpUtils.getBooleanValue(mContext,"AgreeSecret");
        return agreeSecret;
    }

    public static void setAgreeSecret(Context mContext,boolean agreeSecret) {
        SpUtils.setBooleanValue(mContext,"AgreeSecret",agreeSecret);
        QxClientInfo.agreeSecret = agreeSecret;
    }
}
