package com.evvanor.common.service.distribute.impl;

import com.evvanor.common.service.distribute.IWebGame;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务注册表：按接口类型登记实现，Application 启动时登记，SDK 按类型取出
 */
public class WebGameFactory {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * 登记网页游戏地址的接收方
     */
    public static synchronized void registerPayType(IWebGame webGame) {
        services.put(IWebGame.class, webGame);
    }

    /**
     * 取出按该接口登记的实现，未登记时为 null
     */
    public static synchronized Object getChannel(Class<?> type) {
        return services.get(type);
    }
}
