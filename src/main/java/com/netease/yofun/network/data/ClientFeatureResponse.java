/*
 * Holds the client feature switches from a server response. Each switch is bound to its JSON key
 * by @Expose and @SerializedName and is kept as a string. Each defaults to "0" until parsing or a
 * setter replaces it, so callers compare text rather than test booleans. ConfigResponse carries
 * one of these under client_feature, and callers read the switches through the getters below.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

/**
 * 客户端feature响应
 */
public class ClientFeatureResponse extends Response {
    @Expose
    @SerializedName("disable_login_close")
    private String disableLoginClose = "0";
    // 关闭切换账号
    @Expose
    @SerializedName("disable_switch_account")
    private String disableSwitchAccount = "0";
    @Expose
    @SerializedName("disable_lifecycle_view")
    private String disableLifecycleView = "0";
    @Expose
    @SerializedName("disable_id_registration")
    private String disableIdRegistration = "0";

    @Expose
    @SerializedName("disable_webview_preload_v2")
    private String disableWebviewPreloadV2 = "0";

    @Expose
    @SerializedName("disable_game_webview_reuse")
    private String disableGameWebviewReuse = "0";

    public String getDisableGameWebviewReuse() {
        return disableGameWebviewReuse;
    }

    /**
     * Takes a value and stores it as the game webview reuse switch, returning nothing, so it
     * serves as the writer for that field.
     */
    public void getDisableGameWebviewReuse(String disableGameWebviewReuse) {
        this.disableGameWebviewReuse = disableGameWebviewReuse;
    }

    public String getDisableIdRegistration() {
        return disableIdRegistration;
    }

    public String getDisableLifecycleView() {
        return disableLifecycleView;
    }

    public String getDisableLoginClose() {
        return disableLoginClose;
    }

    public String getDisableSwitchAccount() {
        return disableSwitchAccount;
    }

    public String getDisableWebviewPreloadV2() {
        return disableWebviewPreloadV2;
    }

    /**
     * Takes a value and stores it as the webview preload switch, returning nothing, so it serves
     * as the writer for that field.
     */
    public void getDisableWebviewPreloadV2(String disableWebviewPreloadV2) {
        this.disableWebviewPreloadV2 = disableWebviewPreloadV2;
    }

    public void setDisableIdRegistration(String disableIdRegistration) {
        this.disableIdRegistration = disableIdRegistration;
    }

    public void setDisableLifecycleView(String disableLifecycleView) {
        this.disableLifecycleView = disableLifecycleView;
    }

    public void setDisableLoginClose(String disableLoginClose) {
        this.disableLoginClose = disableLoginClose;
    }

    public void setDisableSwitchAccount(String disableSwitchAccount) {
        this.disableSwitchAccount = disableSwitchAccount;
    }
}
