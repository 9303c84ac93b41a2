/*
 * Abstract base that implements five of HubAction's callbacks with empty bodies, so a subclass
 * such as the listener in ChannelApi overrides only the ones it reacts to.
 */
package com.evvanor.channel.Utils;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public abstract class HubActionAdapter implements HubAction {
    @Override
    public void onSplash() {

    }

    @Override
    public void onInit(int code, String errorMessage) {

    }

    @Override
    public void onLogin(int code, String errorMessage, UserInfo data) {

    }

    @Override
    public void onPay(int code, String errorMessage, PayInfo data) {

    }

    @Override
    public void onQuit(boolean isThreeChannelsHasExitDialog) {

    }
}
