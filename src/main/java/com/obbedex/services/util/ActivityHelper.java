/*
 * Switches an activity's window to resize for the soft keyboard; if getWindow returns null the
 * call does nothing.
 */
package com.obbedex.services.util;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * 网页验证页面的窗口设置：键盘弹出时缩小窗口，输入框不被遮挡
 */
public class ActivityHelper {

    public static void configureActivity(FragmentActivity activity) {
        if (activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
