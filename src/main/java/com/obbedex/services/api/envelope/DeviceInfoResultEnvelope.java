/*
 * Reply to a device information request, holding an integer from field and a version string.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class DeviceInfoResultEnvelope extends Envelope {
    @Expose
    @SerializedName("from")
    public int from;

    @Expose
    @SerializedName("version")
    public String version;
}
