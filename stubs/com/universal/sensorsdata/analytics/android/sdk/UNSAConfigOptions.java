/*
 * Stand-in, not product code: the analytics SDK's start options (the SDK can't be had here).
 */
package com.universal.sensorsdata.analytics.android.sdk;

public class UNSAConfigOptions {
    public UNSAConfigOptions(String serverUrl) {
    }

    public UNSAConfigOptions enableLog(boolean enable) {
        return this;
    }

    public UNSAConfigOptions enableTrackAppCrash() {
        return this;
    }

    public UNSAConfigOptions enableJavaScriptBridge(boolean enable) {
        return this;
    }
}
