/*
 * Stand-in, not product code: the analytics SDK's dynamic super-properties hook.
 */
package com.universal.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface UniversalSensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
