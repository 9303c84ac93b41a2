/*
 * Generic single-value callback: an implementer receives one value of type T through onCallBack.
 */
package com.evvanor.utils.callback;

public interface Callback1<T> {
    void onCallBack(T data);
}
