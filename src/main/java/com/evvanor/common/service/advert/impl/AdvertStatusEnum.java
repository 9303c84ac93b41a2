/*
 * Lists the lifecycle, account, payment, game-role and permission-result events that the SDK
 * passes to ad reporters through reportAdvertEvent.
 */
package com.evvanor.common.service.advert.impl;

/**
 * @Desc: sdk生命周期事件，回调给广告sdk
 */
public enum AdvertStatusEnum {
    APPLICATION_INIT,//application初始化
    SDK_INIT,
    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY,

    SDK_REGISTER,
    SDK_LOGIN,
    SDK_PAY_FINISH,
    SDK_CREATE_ORDER,
    GAME_CREATE_ROLE,
    GAME_LOGIN_ROLE,
    GAME_UPDATE_LEVEL,
    SDK_USER_ID,
    ON_REQUEST_PERMISSIONS,//动态权限申请结果回调
}
