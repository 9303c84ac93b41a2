/*
 * Process-wide holder for the game URL passed in through loadGame, which only stores it;
 * getGameUrl reads it back and returns null until the first call.
 */
package com.ixvotec.connector.webview;

import com.evvanor.common.service.distribute.IWebGame;

/**
 * 服务分发类
 * <p>
 * 此类用于提供外界一个入口
 */
public class WebGameReceive implements IWebGame {

    private String mGameUrl;

    private static WebGameReceive instance;

    public static synchronized WebGameReceive getInstance() {
        if (instance == null) {
            instance = new WebGameReceive();
        }
        return instance;
    }

    /**
     * 保存游戏H5地址
     */
    @Override
    public void loadGame(String gameUrl) {
        mGameUrl = gameUrl;
    }

    public String getGameUrl() {
        return mGameUrl;
    }

}
