/*
 * Mutable bean for channel and hub identifiers: channel name and version, hub device and app ids,
 * the hub user id, and the channel user id and token. All fields start null and setters store
 * values without checks, so each getter returns null until its setter has run. Values can be
 * overwritten at any time.
 */
package com.netease.yofun.external.data;

/**
 * 渠道与hub的信息：渠道名和版本，hub的设备/应用ID，登录后的hub用户和渠道凭证
 */
public class ApiInfo {

    /**
     * 渠道名，例如mumu
     */
    private String channel;

    /**
     * 渠道SDK版本
     */
    private String channelVersion;

    private String hubDeviceId;

    private String hubAppId;

    /**
     * reg_user返回的hub用户ID
     */
    private String hubUid;

    /**
     * 渠道登录返回的用户ID和凭证
     */
    private String channelUid;

    private String channelToken;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
