/*
 * Shows a spinning progress indicator whose rotation follows this view's visibility: VISIBLE
 * starts the animation, and any other value stops it and hides the inner indicator.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.util.ResourceHelper;

public class LoadingView extends LinearLayout {

    private View loadingView;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(ResourceHelper.LayoutRes.customServiceProgressBarLayout, this, false);
        this.addView(loadingView);
        // Starts at once when the view begins visible, since no setVisibility call may ever
        // arrive.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    public final void startAnimation() {
        // The null check makes start and stop do nothing until initView has assigned the
        // indicator.
        if (loadingView == null) {
            return;
        }
        // A fresh animation is loaded on every start; the linear interpolator keeps the rotation
        // at a constant speed instead of easing at each turn.
        Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.AnimRes.rotateAnim);
        anim.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(VISIBLE);
        loadingView.startAnimation(anim);
    }

    public final void stopAnimation() {
        if (loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
