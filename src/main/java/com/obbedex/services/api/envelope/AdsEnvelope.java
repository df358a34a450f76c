/*
 * Holds the ads list of a response, which JsonMapper reads into the ads field through Expose and
 * SerializedName. Each Ad carries a url and an image string, and the class adds only getters to
 * the base fields.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * Ads shown on the ad page; only the first one is used.
 */
public class AdsEnvelope extends Envelope {
    @Expose
    @SerializedName("ads")
    private ArrayList<Ad> ads;

    public ArrayList<Ad> getAds() {
        return ads;
    }

    public static class Ad {
        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("image")
        private String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
