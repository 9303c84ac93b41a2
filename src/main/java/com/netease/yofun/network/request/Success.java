/*
 * Callback that receives the parsed response when a Request succeeds, invoked on the main thread.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
    void onSuccess(T res);
}
