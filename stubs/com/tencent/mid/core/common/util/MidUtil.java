/*
 * Stand-in, not product code: the Tencent stat library's device-id helper, as far as
 * com/tencent/wxop/stat/event/BaseStatEvent.java needs it.
 */
package com.tencent.mid.core.common.util;

public class MidUtil {
    public static boolean isMidValid(String mid) {
        return mid != null && mid.length() > 0 && !"0".equals(mid);
    }
}
