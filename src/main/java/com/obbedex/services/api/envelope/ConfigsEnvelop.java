/*
 * Response holder for a configuration reply: an integer interval plus a nested Config, whose
 * Feedback carries a type and a content string. Each field is tagged with @Expose and its JSON
 * key.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

public class ConfigsEnvelop extends Envelope {
    @Expose
    @SerializedName("online_interval")
    public int onlineInterval;

    @Expose
    @SerializedName("config")
    public Config config;

    /**
     * Config and Feedback implement Serializable, so a parsed config can go through standard Java
     * serialization as long as every nested value can too.
     */
    public static class Config implements Serializable {
        @Expose
        @SerializedName("contacts")
        public String contacts;

        @Expose
        @SerializedName("feedback")
        public Feedback feedback;
    }

    public static class Feedback implements Serializable {
        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("content")
        public String content;
    }
}
