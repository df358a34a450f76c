/*
 * Delegates the channel lookup to MuMuApiImpl.getMetaDataString, passing the caller's context and
 * the fixed meta-data key.
 */
package com.obbedex.services.util;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * 渠道号，取自AndroidManifest.xml的meta-data mumu.sdk.app_channel
 */
public class MuMuChannelUtil {

    public static String getChannel(Context context) {
        return MuMuApiImpl.getMetaDataString(context, "mumu.sdk.app_channel");
    }
}
