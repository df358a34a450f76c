/*
 * Holds what a privacy dialog needs: content text, an agreement url, and a time value read from
 * the update_time key into lastShowTime.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class PrivacyDialogInfo extends Envelope {

    @Expose
    @SerializedName("update_time")
    public long lastShowTime;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("user_agreement_url")
    public String privacyUrl;
}
