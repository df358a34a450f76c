/*
 * A title bar that inflates its layout as a child and keeps references to the title text, the
 * close button and the right-hand button. Callers can set the close click listener, set the close
 * button's visibility and hide the right button.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.ResourceHelper.IdRes;

/**
 * 顶部标题栏
 * 标题
 * 关闭
 */
public class NewTitleBarView extends LinearLayout {
    private TextView titleText;
    private View closeButton;
    private TextView rightButton;

    public NewTitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View top =
                layoutInflater.inflate(ResourceHelper.LayoutRes.newTitleBarViewLayout, this, false);
        addView(top);

        titleText = (TextView) findViewById(IdRes.titleAfterLogoId);
        closeButton = findViewById(IdRes.closeBtnId);
        rightButton = (TextView) findViewById(IdRes.consumeNoticeId);
    }

    public void setCloseClickListener(OnClickListener onCloseClick) {
        closeButton.setOnClickListener(onCloseClick);
    }

    public void hideRightButton() {
        rightButton.setVisibility(GONE);
    }

    public void setCloseBtnVisibility(int visible) {
        closeButton.setVisibility(visible);
    }

    private BaseSdkActivity getBaseActivity() {
        // Returns null unless the view's context is itself a BaseSdkActivity.
        Context context = getContext();
        BaseSdkActivity activity = null;
        if (context instanceof BaseSdkActivity) {
            activity = (BaseSdkActivity) context;
        }
        return activity;
    }
}
