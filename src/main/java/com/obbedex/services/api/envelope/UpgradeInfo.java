/*
 * Describes an upgrade package read from JSON. Unlike the envelopes it implements Serializable, so
 * it can be passed where a Serializable object is required, and its fields are read only through
 * getters.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

/**
 * The package to upgrade to: download url, md5, size in bytes, version name and tips.
 */
public class UpgradeInfo implements Serializable {
    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("md5")
    private String md5;

    /**
     * A long, so sizes beyond the int range fit.
     */
    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("tips")
    private String tips;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }
}
