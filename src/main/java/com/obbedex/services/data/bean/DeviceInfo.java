/*
 * Pairs a device id with its key in public mutable fields, set by the constructor and Serializable
 * for Java serialization.
 */
package com.obbedex.services.data.bean;

import java.io.Serializable;

/**
 * 设备号和设备key
 */
public class DeviceInfo implements Serializable {
    public String deviceId;
    public String deviceKey;

    public DeviceInfo(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
