package com.obbedex.services.external;

/**
 * SDK退出回调，由第三方确定是否退出
 */
public interface MuMuQuitCallback {
    /**
     * 第三方确定退出
     */
    void onConfirm();

    /**
     * 第三方取消退出
     */
    void onCancel();
}
