/*
 * Shows one coupon as a row that inflates a fixed layout into itself and then fills text fields
 * and a status icon from a coupon item. bind works out only an expired or none status from the
 * clock captured in the constructor. bindWithStatus takes a status and an optional reason from the
 * caller, as CouponAdapter does. The discount text comes from the tenths-based discount when one
 * is set and from the face value otherwise. Validity dates are formatted from Unix seconds in the
 * device's default locale and time zone.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.util.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewCouponItemView extends FrameLayout {
    /**
     * Pattern is year.month.day, with dots, in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Unix seconds at construction time. bind compares expiry against it, and it does not move
     * forward while the view is reused.
     */
    private long nowSeconds;
    private View couponLayout;
    private TextView channelView;
    private TextView discountView;
    private TextView titleView;
    private TextView typeView;
    private TextView gameView;
    private TextView validityView;
    private ImageView statusIcon;
    private TextView reasonView;
    private TextView mobileOnlyView;

    public NewCouponItemView(Context context) {
        this(context, null);
    }

    public NewCouponItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors pass null attributes and style 0 down to here. The layout is
     * inflated with this view as its root before any lookup, so each findViewById below searches
     * the inflated children. An id missing from that layout leaves its field null.
     */
    public NewCouponItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        this.nowSeconds = System.currentTimeMillis() / 1000L;
        inflate(context, ResourceHelper.LayoutRes.newCouponItemNormalLayout, this);
        this.couponLayout = findViewById(ResourceHelper.IdRes.ucCouponItemLeftId);
        this.titleView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemTitleId);
        this.discountView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemValueId);
        this.typeView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemMinChargeId);
        this.gameView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemUsableGameId);
        this.channelView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemUsableChannelId);
        this.validityView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemValidId);
        this.statusIcon = (ImageView) findViewById(ResourceHelper.IdRes.ucCouponItemStatusId);
        this.reasonView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemInfoId);
        mobileOnlyView = (TextView) findViewById(ResourceHelper.IdRes.ucCouponItemMobileOnlyId);
    }

    public void bind(CouponsEnvelope.Item item) {
        // Binds with no reason. The status is EXPIRED when the captured clock is past the expiry
        // time, and NONE otherwise, which hides the status icon.
        this.bindWithStatus(item, this.nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED : CouponItemView.Status.NONE, null);
    }

    // The discount is given in tenths; whole values are shown without a decimal part.
    public static String formatDiscount(int discount) {
        // For example, 85 becomes 8.5 and prints "8.5". 80 becomes 8.0, which equals its int cast,
        // so it prints "8".
        double discountValue = (double) discount / 10.0D;
        return (double) ((int) discountValue) == discountValue ? String.valueOf((int) discountValue) : String.valueOf(discountValue);
    }

    public void bindWithStatus(CouponsEnvelope.Item item, CouponItemView.Status status, String reason) {
        if (status != CouponItemView.Status.EXPIRED) {
            CouponItemView.Status disabled = CouponItemView.Status.DISABLE;
        }
        String discountValue;
        // A positive discount takes priority over the face value. A discount of zero or less falls
        // back to the value template.
        if (item.getDiscount() > 0) {
            discountValue = formatDiscount(item.getDiscount());
            this.discountView.setText(String.format(this.getResString(ResourceHelper.StringRes.newCouponDiscountValue), discountValue));
        } else {
            discountValue = String.valueOf(item.getValue() / 100);
            this.discountView.setText(String.format(this.getResString(ResourceHelper.StringRes.newCouponParValue), discountValue));
        }
        this.typeView.setText(item.getTypeDesc());
        this.titleView.setText(item.getTitle());
        this.gameView.setText(item.getUsableGame());
        // Both Unix-second timestamps go through formatTime. The string resource receives the
        // start date first and the expiry date second.
        this.validityView.setText(String.format(this.getResString(ResourceHelper.StringRes.couponValidTime), this.formatTime(item.getBeginUseTime()), this.formatTime(item.getExpiredTime())));
        // The icon is hidden only for NONE. Every other status shows it, including DISABLE, whose
        // image is cleared below so the icon stays visible but blank.
        this.statusIcon.setVisibility(status == CouponItemView.Status.NONE ? View.GONE : View.VISIBLE);
        switch (status) {
            case SELECT:
                this.statusIcon.setImageResource(ResourceHelper.DrawableRes.couponSelect);
                break;
            case UN_SELECT:
                this.statusIcon.setImageResource(ResourceHelper.DrawableRes.couponUnselect);
                break;
            case EXPIRED:
                this.statusIcon.setImageResource(ResourceHelper.DrawableRes.couponOutdated);
                break;
            case DISABLE:
                this.statusIcon.setImageBitmap(null);
                break;
            default:
                break;
        }

        // The reason row shows only for non-empty text, so bind, which passes null, always hides
        // it.
        this.reasonView.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : VISIBLE);
        this.reasonView.setText(reason);
        // The status icon, reason row and mobile-only tag are set on every bind, so a reused view
        // keeps none of them from an earlier coupon.
        mobileOnlyView.setVisibility(item.isMobileOnly() == true ? VISIBLE : GONE);
    }

    public String formatTime(long timestamp) {
        // Item times are in seconds and Date expects milliseconds, hence the multiply by 1000. For
        // example, 86400 is one day after the epoch, shown in the default time zone.
        return this.dateFormat.format(new Date(timestamp * 1000L));
    }

    public String getResString(int resId) {
        // Looks up a string resource through this view's context; used for the format templates in
        // bindWithStatus.
        return this.getContext().getString(resId);
    }
}
