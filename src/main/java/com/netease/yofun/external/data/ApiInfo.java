/*
 * Holds the channel and hub identifiers for a session, plus a string map of channel settings, and
 * keeps string constants for a config store name and its key names. NAME and VERSION are read once
 * from CommonParams when the class is first initialized. copy() gives a second holder with the
 * same field values.
 */
package com.netease.yofun.external.data;

import com.netease.yofun.support.CommonParams;

import java.util.Map;

public class ApiInfo {

    public static final String NAME = CommonParams.getSdkName();
    public static final String VERSION = CommonParams.getSdkVersion();

    public static final String SP_FILE_CONFIG = "netease_yofun_s_config";

    public static final String SP_CONFIG_APP_ID = "netease_yofun_s_app_id";
    public static final String SP_CONFIG_APP_KEY = "netease_yofun_s_app_key";
    public static final String SP_CONFIG_LOGIN = "netease_yofun_s_config_login";
    public static final String SP_CONFIG_PAY = "netease_yofun_s_config_pay";
    public static final String SP_CONFIG_SIGN = "netease_yofun_s_config_sign";

    private String channel;
    private Map<String, String> channelConfig;
    private String channelToken;
    private String channelUid;
    private String channelVersion;
    private String hubAppId;
    private String hubDeviceId;
    private String hubUid;

    /**
     * The String fields are immutable, so sharing them is harmless, but channelConfig is passed by
     * reference. The copy and the source point at the same map, so a put through either one is
     * seen by both.
     */
    public ApiInfo copy() {
        ApiInfo apiInfo = new ApiInfo();
        apiInfo.setChannel(channel);
        apiInfo.setChannelConfig(channelConfig);
        apiInfo.setChannelToken(channelToken);
        apiInfo.setChannelUid(channelUid);
        apiInfo.setChannelVersion(channelVersion);
        apiInfo.setHubAppId(hubAppId);
        apiInfo.setHubDeviceId(hubDeviceId);
        apiInfo.setHubUid(hubUid);
        return apiInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getChannelConfig() {
        return channelConfig;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public String getHubAppId() {
        return hubAppId;
    }

    public String getHubDeviceId() {
        return hubDeviceId;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The caller's map is kept as given and not copied, so later changes the caller makes to it
     * show up through getChannelConfig.
     */
    public void setChannelConfig(Map<String, String> channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }
}
