/*
 * Stand-in, not product code: the aggregator host SDK's JuHeSdk (only the member the container
 * calls). It keeps the channel parameters it is given.
 */
package com.gartavia.juhesdk;

import android.util.Log;

public class JuHeSdk {
    private static final JuHeSdk INSTANCE = new JuHeSdk();
    private String packageId;
    private String appId;
    private String appSecret;

    public static JuHeSdk getInstance() {
        return INSTANCE;
    }

    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        this.packageId = packageId;
        this.appId = appId;
        this.appSecret = appSecret;
        Log.d("JuHeSdk", "new params package_id=" + packageId + " app_id=" + appId);
    }
}
