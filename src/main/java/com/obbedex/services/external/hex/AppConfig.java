/*
 * Holds five string settings for a host connection, each with a plain getter and setter and no
 * validation; toString renders them as one ampersand-joined key=value string in a fixed order.
 */
package com.obbedex.services.external.hex;

public class AppConfig {
    private String host;
    private String appId;
    private String appKey;
    private String appChannel;
    private String sdkVersion;

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        // Values are not URL-encoded and an unset field prints as null. For example, host h and
        // appId 1 with the rest unset give
        // host=h&appId=1&appKey=null&appChannel=null&sdkVersion=null.
        return String.format("host=%s&appId=%s&appKey=%s&appChannel=%s&sdkVersion=%s",
                host, appId, appKey, appChannel, sdkVersion);
    }
}
