/*
 * Reports a payment's end through onFinished with one of the codes 0 to 4 declared here.
 * CODE_PAYING (2) means the result is still pending, so it must not be treated as success.
 */
package com.obbedex.services.external;

public interface MuMuPayCallback {
    /**
     * 支付成功
     */
    int CODE_SUCCESS = 0;

    /**
     * 支付取消
     */
    int CODE_CANCELED = 1;

    /**
     * 支付中，等待结果
     */
    int CODE_PAYING = 2;

    /**
     * 权限错误
     */
    int CODE_PERMISSION_ERR = 3;

    /**
     * 去充值
     */
    int CODE_TO_CHARGE = 4;

    /**
     * 支付结束
     */
    void onFinished(int code);
}
