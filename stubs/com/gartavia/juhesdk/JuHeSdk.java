/*
 * Stand-in, not product code: the aggregator host SDK's JuHeSdk (only the member the container
 * calls). It logs the channel parameters it is given.
 */
package com.gartavia.juhesdk;

import android.util.Log;

public class JuHeSdk {
    private static final JuHeSdk INSTANCE = new JuHeSdk();

    public static JuHeSdk getInstance() {
        return INSTANCE;
    }

    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        Log.d("JuHeSdk", "new params package_id=" + packageId + " app_id=" + appId);
    }
}
