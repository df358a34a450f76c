/*
 * Shows one bubble tip beside the floating ball, inflated from the left-hand layout, with a text,
 * a type icon and a close button. Taps on the close button and on the tip container are both
 * passed to a single TipsActionListener set by the owner. setTipsType chooses the icon from the
 * bubble type and setTipsText fills the text.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.util.ResourceHelper;

public class MuMuBallTipsViewLeft extends LinearLayout {

    /**
     * May stay null; the click handlers read it at tap time, so a listener set later receives
     * later taps, and taps before that are ignored.
     */
    private MuMuBallTipsViewRight.TipsActionListener listener;

    public boolean enabled = true;

    private TextView tipsText;
    private LinearLayout container;
    private ImageView iconView;

    public MuMuBallTipsViewLeft(Context context) {
        this(context, null);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the layout's children join this view and the
        // findViewById calls below search them.
        inflater.inflate(ResourceHelper.LayoutRes.ballTipsLayoutLeft, this, true);

        View close = findViewById(ResourceHelper.IdRes.ballViewTipsCloseId);

        tipsText = (TextView) findViewById(ResourceHelper.IdRes.ballViewTipsContentTextId);
        iconView = (ImageView) findViewById(ResourceHelper.IdRes.tipIconId);

        // Neither callback carries data; the listener decides what the close or the tap means for
        // the bubble on screen.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipsClose();
                }
            }
        });

        container = (LinearLayout) findViewById(ResourceHelper.IdRes.ballTipsContainerId);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipsClick();
                }
            }
        });
    }

    public void setClickListener(MuMuBallTipsViewRight.TipsActionListener listener) {
        this.listener = listener;
    }

    public void setTipsText(String text) {
        // Skips the update when the layout has no text view with that id.
        if (tipsText != null) {
            tipsText.setText(text);
        }
    }

    public void setTipsType(int tipsType) {
        // The five coupon kinds share one icon, while gift and notify each have their own; any
        // other type leaves the previous icon in place.
        switch (tipsType) {
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_COUPON_GET:
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_COUPON_TO_GET:
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_VIP_COUPON_TO_UP:
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY:
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_COUPON_EXPIRE:
                iconView.setImageResource(ResourceHelper.DrawableRes.tipIconCoupon);
                break;
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_GIFT:
                iconView.setImageResource(ResourceHelper.DrawableRes.tipIconGift);
                break;
            case PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_NOTIFY:
                iconView.setImageResource(ResourceHelper.DrawableRes.tipIconNotify);
                break;
            default:
                break;
        }
    }

}
