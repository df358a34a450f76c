/*
 * Plain holder for the server host, app id, app key, channel and SDK version that SDKApi.init
 * gives to every channel. Nothing is validated here, and fields that are never set stay null.
 */
package com.netease.ntunisdk.matrixsdk.api;

/**
 * SDK初始化配置
 */
public class SDKInitConfig {
    /**
     * Only stored and returned, so no format is checked here.
     */
    private String host;
    private String appId;
    private String appKey;
    private String appChannel;
    private String sdkVersion;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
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

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    // appKey 是签名密钥，不写进日志
    @Override
    public String toString() {
        // Fields that were never set print as the text null, e.g. host=null.
        return "SDKInitConfig{host=" + host + ", appId=" + appId + ", appChannel=" + appChannel + ", sdkVersion=" + sdkVersion + "}";
    }
}
