// Stand-in for the device identifier (OAID) module (com.evvanor.oaid): the lookup result.
package com.evvanor.oaid;

public interface ResultCallBack {
    void onResult(String oaid);
}
