/*
 * A FrameLayout that, once inflated, finds its MuMuLoadingButton child and its LoadingView child
 * by id and links them, so the button's showLoading and showButton can switch between the two.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obbedex.services.util.ResourceHelper;

/**
 * 加载等待和按钮互斥的Viewgroup
 */
public class MuMuLoadingButtonLayout extends FrameLayout {

    public MuMuLoadingButtonLayout(Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final MuMuLoadingButton button =
                (MuMuLoadingButton) findViewById(ResourceHelper.IdRes.inputButtonId);
        LoadingView loadingView =
                (LoadingView) findViewById(ResourceHelper.IdRes.loadingId);
        // The layout must contain the button id, or this call fails on a null button. A missing
        // loading view only leaves the button toggling itself.
        button.setLoadingView(loadingView);
    }
}
