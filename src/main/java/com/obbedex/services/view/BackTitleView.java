/*
 * Adjusts the title text after the back button, setting its left margin and its pixel text size
 * from dimensions that UiUtil picks by the full-screen flag.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.UiUtil;

public class BackTitleView extends RelativeLayout {

    public BackTitleView(Context context) {
        super(context);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call only once the children exist: the view with titleAfterBackId must be present and must
     * carry LinearLayout.LayoutParams, or the lookup or the cast fails.
     */
    public void setAttrs(boolean isFullScreen) {
        TextView textView = (TextView) findViewById(ResourceHelper.IdRes.titleAfterBackId);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.leftMargin = UiUtil.getDimenSize(getContext(), UiUtil.titleBackToIconKey, isFullScreen);
        textView.setLayoutParams(params);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(
                getContext(), UiUtil.titleBackTextKey, isFullScreen));
    }
}
