/*
 * Models the startup configuration response: the channel app id and key, the package signature
 * strings, a ForbiddenResponse of blocked actions and a nested ClientFeatureResponse. Each field
 * is bound to its JSON key by @SerializedName. Fields stay null until parsing or a setter fills
 * them, so callers should expect a null nested object.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.util.ArrayList;

/**
 * 启动配置响应
 */
public class ConfigResponse extends Response {
    @Expose
    @SerializedName("channel_app_id")
    private String appId;
    @Expose
    @SerializedName("channel_app_key")
    private String appKey;
    @Expose
    @SerializedName("forbidden")
    private ForbiddenResponse forbidden;
    @Expose
    @SerializedName("pkg_sign")
    private ArrayList<String> pkgSign;
    @Expose
    @SerializedName("client_feature")
    private ClientFeatureResponse clientFeature;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ClientFeatureResponse getClientFeature() {
        return clientFeature;
    }

    public ForbiddenResponse getForbidden() {
        return forbidden;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this response.
     */
    public ArrayList<String> getPkgSign() {
        return pkgSign;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setClientFeature(ClientFeatureResponse clientFeature) {
        this.clientFeature = clientFeature;
    }

    public void setForbidden(ForbiddenResponse forbidden) {
        this.forbidden = forbidden;
    }

    public void setPkgSign(ArrayList<String> pkgSign) {
        this.pkgSign = pkgSign;
    }
}
