/*
 * Callback that receives one string; OaidSdkManager passes it the OAID or an empty string.
 */
package com.evvanor.utils.callback;

public interface OnOaidCallBack {
    void OnResult(String oaid);
}
