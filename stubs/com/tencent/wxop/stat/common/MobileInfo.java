/*
 * Stand-in, not product code: the Tencent stat library's device info.
 */
package com.tencent.wxop.stat.common;

public class MobileInfo {
    public String getUserId() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public int getUserType() {
        return 0;
    }
}
