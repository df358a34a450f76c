package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Heartbeat answer; ttl is the number of seconds until the next heartbeat.
 */
public class HeartBeatResultEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        /**
         * An int, so a missing ttl reads as 0 rather than null.
         */
        @Expose
        @SerializedName("ttl")
        public int ttl;
    }
}
