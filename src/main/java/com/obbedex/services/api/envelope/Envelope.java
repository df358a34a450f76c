package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

/**
 * Base of every response: the result code, its message and, for code 3001, the verify page url.
 * The payload keys of a response sit next to these at the top level.
 */
public class Envelope implements Serializable {
    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("msg")
    public String msg;

    /**
     * Set for code 3001. Pass it to MumuApi.getTicketUrl to open the verify page.
     */
    @Expose
    @SerializedName("url")
    public String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only code 0 counts as success. Codes 3001 and 2102 are failures that still carry extra
     * fields.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
