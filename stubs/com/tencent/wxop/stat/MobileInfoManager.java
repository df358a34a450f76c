/*
 * Stand-in, not product code: the Tencent stat library's device-info holder.
 */
package com.tencent.wxop.stat;

import android.content.Context;

import com.tencent.wxop.stat.common.MobileInfo;

public class MobileInfoManager {
    private static final MobileInfoManager instance = new MobileInfoManager();
    private final MobileInfo mobileInfo = new MobileInfo();

    public static MobileInfoManager getInstance(Context context) {
        return instance;
    }

    public MobileInfo getMobileInfo(Context context) {
        return mobileInfo;
    }
}
