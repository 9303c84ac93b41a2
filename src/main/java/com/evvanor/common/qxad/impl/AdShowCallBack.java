/*
 * Receives ad results: success, failure or message, with type and text.
 */
package com.evvanor.common.qxad.impl;

public interface AdShowCallBack {
    void adShowSuccess(int adType, String info);
    void adShowFailed( int adType, String info);
    void adShowMsg( int adType, String info);
}
