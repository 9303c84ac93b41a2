/*
 * Callback given a local error code and message when a Request fails, invoked on the main thread.
 */
package com.netease.yofun.network.request;

public interface Fail {
    void onFail(int code, String msg);
}
