/*
 * Wraps a single popup with content, url and id, and exposes each through an accessor that returns
 * null when no popup is set.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class PopupsInfoEnvelope extends Envelope {

    @Expose
    @SerializedName("popup")
    public PopupInfo item;

    /**
     * Overrides the base getUrl so the url comes from the nested popup.
     */
    @Override
    public String getUrl() {

        return item != null ? item.url : null;
    }

    public String getContent() {

        return item != null ? item.content : null;
    }

    public String getId() {

        return item != null ? item.id : null;
    }

    public static class PopupInfo {

        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("id")
        public String id;
    }
}
