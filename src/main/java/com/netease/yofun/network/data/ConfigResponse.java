/*
 * Config answer read through the Expose and SerializedName annotations. Each field takes the JSON
 * key named on it, e.g. "pkg_sign" into pkgSign. The nested Forbidden object carries the login and
 * payment switches.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.util.ArrayList;

public class ConfigResponse extends Response {

    // MD5 of the allowed APK signing certificates
    @Expose
    @SerializedName("pkg_sign")
    private ArrayList<String> pkgSign;

    @Expose
    @SerializedName("app_id")
    private String appId;

    /**
     * Read from the same answer as appId.
     */
    @Expose
    @SerializedName("app_key")
    private String appKey;

    @Expose
    @SerializedName("forbidden")
    private Forbidden forbidden;

    public ArrayList<String> getPkgSign() {
        return pkgSign;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Forbidden getForbidden() {
        return forbidden;
    }

    /**
     * True means the server blocks that feature.
     */
    public static class Forbidden {

        @Expose
        @SerializedName("login")
        private boolean login;

        /**
         * Primitive boolean, so it reads false unless it is bound to true.
         */
        @Expose
        @SerializedName("payment")
        private boolean payment;

        public boolean isLogin() {
            return login;
        }

        public boolean isPayment() {
            return payment;
        }
    }
}
