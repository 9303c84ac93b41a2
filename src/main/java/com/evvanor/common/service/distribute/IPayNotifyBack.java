/*
 * Receives the integer result of sending an order to the backend.
 */
package com.evvanor.common.service.distribute;

public interface IPayNotifyBack {
    //通知充值信息，返回后台验证结果
    void getNotifyResult(int result);
}
