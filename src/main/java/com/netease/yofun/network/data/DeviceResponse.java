/*
 * Device answer holding an id and the signing key, bound from the "device_id" and "device_key"
 * JSON keys.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

public class DeviceResponse extends Response {

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    // HMAC key of the signed requests
    @Expose
    @SerializedName("device_key")
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
