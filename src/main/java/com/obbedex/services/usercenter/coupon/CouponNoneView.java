/*
 * A clickable "no coupon" row. The whole frame forwards taps to an optional listener, and
 * setSelect swaps the label's text colour and background between two fixed looks.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;

public class CouponNoneView extends FrameLayout {

    private OnCouponNoneClickListener listener;

    private TextView textView;

    public CouponNoneView(Context context) {
        this(context, null);
    }

    public CouponNoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponNoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, ResourceHelper.LayoutRes.couponItemNoneLayout, this);

        textView = findViewById(ResourceHelper.IdRes.couponItemNoneId);

        // The listener is set on the frame itself, so a tap anywhere in the row counts. With no
        // listener registered, taps are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoneClick();
                }
            }
        });
    }

    /**
     * Returns this for chaining. Passing null stops tap notifications.
     */
    public CouponNoneView setOnCouponNoneClickListener(OnCouponNoneClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Both branches set the same two properties, so each call fully overwrites the previous look.
     * true gives the couponNoneText colour on couponNoneBg; false gives white text on
     * couponNoneSelectBg.
     */
    public void setSelect(boolean select) {
        if (select) {
            textView.setTextColor(getResources().getColor(ResourceHelper.ColorRes.couponNoneText));
            textView.setBackgroundResource(ResourceHelper.DrawableRes.couponNoneBg);
        } else {
            textView.setBackgroundResource(ResourceHelper.DrawableRes.couponNoneSelectBg);
            textView.setTextColor(Color.WHITE);
        }
    }

    public interface OnCouponNoneClickListener {
        void onNoneClick();
    }
}
