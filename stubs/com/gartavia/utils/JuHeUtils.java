/*
 * Stand-in, not product code: the aggregator host SDK's JuHeUtils (only the member the container
 * calls).
 */
package com.gartavia.utils;

import android.app.Activity;

public class JuHeUtils {
    /** The aggregator package id, from the host's assets/juhe_config.xml. */
    public static String getPackageId(Activity activity) {
        return JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
    }
}
