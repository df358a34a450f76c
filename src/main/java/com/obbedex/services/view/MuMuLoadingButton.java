/*
 * A Button that takes turns with an attached LoadingView. showLoading hides the button and shows
 * the loading view, and showButton does the reverse. With no loading view set, only the button's
 * own visibility changes.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 加载等待和按钮互斥的Button
 * */
public class MuMuLoadingButton extends Button {
    private LoadingView loadingView;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void showButton() {
        setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        // INVISIBLE rather than GONE keeps the button's layout space while the loading view shows.
        setVisibility(View.INVISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
