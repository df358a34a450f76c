/*
 * Stand-in, not product code: the analytics SDK's start options (the SDK can't be had here).
 */
package com.universal.sensorsdata.analytics.android.sdk;

public class UNSAConfigOptions {
    public final String serverUrl;
    public boolean log;
    public boolean trackAppCrash;
    public boolean javaScriptBridge;

    public UNSAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public UNSAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public UNSAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    public UNSAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }
}
