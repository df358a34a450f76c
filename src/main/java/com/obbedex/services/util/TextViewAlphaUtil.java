package com.obbedex.services.util;

import android.widget.TextView;

public class TextViewAlphaUtil {

    /**
     * 模糊化 {@link TextView}
     */
    public static void dim(TextView view) {
        // setViewAlpha has an empty body, so neither dim nor clearDim changes the view.
        setViewAlpha(view, 0.2f);
    }

    /**
     * 取消模糊化 {@link TextView}
     */
    public static void clearDim(TextView view) {
        setViewAlpha(view, 0);
    }

    /**
     * 空实现，不修改 View 的透明度
     */
    private static void setViewAlpha(TextView view, float alpha) {
    }

}
