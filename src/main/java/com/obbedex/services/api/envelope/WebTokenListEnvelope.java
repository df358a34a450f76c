/*
 * Parses the list of web login tokens. Each entry pairs a domain with the full cookie text stored
 * under the key all.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * Login cookies for the web pages, one cookie string per domain.
 */
public class WebTokenListEnvelope extends Envelope {
    /**
     * Keeps the snake_case key as its field name.
     */
    @Expose
    @SerializedName("web_tokens")
    public ArrayList<WebTokenEnvelope> web_tokens;

    public static class WebTokenEnvelope {
        @Expose
        @SerializedName("all")
        public String all;

        @Expose
        @SerializedName("domain")
        public String domain;
    }
}
