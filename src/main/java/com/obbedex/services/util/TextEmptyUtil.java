/*
 * Reports whether any string passed in is null or empty.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

public class TextEmptyUtil {

    /**
     * 可变参，判断是否包含为空的值
     */
    public static boolean isAnyBlank(String... params) {
        if (params == null) {
            return true;
        }

        for (CharSequence cs : params) {
            // A null array counts as blank and an empty array does not; whitespace such as " " is
            // not empty.
            if (TextUtils.isEmpty(cs)) {
                return true;
            }
        }
        return false;
    }

}
