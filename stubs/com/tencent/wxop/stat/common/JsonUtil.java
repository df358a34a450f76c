/*
 * Stand-in, not product code: the Tencent stat library's JSON helper.
 */
package com.tencent.wxop.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /** Puts the value only when it is non-empty. */
    public static void putString(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
