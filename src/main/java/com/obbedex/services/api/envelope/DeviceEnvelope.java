/*
 * Carries the device_id and device_key keys of a response, read through Expose and SerializedName,
 * with getters only; the base fields come from Envelope.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Device id and key given by device_init.
 */
public class DeviceEnvelope extends Envelope {
    @Expose
    @SerializedName("device_id")
    private String deviceId;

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
