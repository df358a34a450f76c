/*
 * Renders one coupon card: face value, type, title, usable game and channel, validity range, a
 * status icon, an optional remark and a mobile-only badge. bind derives the status from expiry
 * alone, while bindWithStatus takes the status and remark from the caller. EXPIRED and DISABLE
 * both switch the card to its dimmed backgrounds and text colours; the other states use the normal
 * ones. Times are epoch seconds, shown through formatDate as year.month.day.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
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

public class CouponItemView extends FrameLayout {

    private TextView timeView;
    private TextView gameView;
    private TextView typeView;
    private TextView valueView;
    private TextView channelView;
    private TextView titleView;

    private ImageView statusIcon;

    private TextView remarkView;
    private TextView mobileOnlyView;

    private View background;

    /**
     * Each view owns its own formatter, using the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Captured once, when the view is constructed, and never refreshed. For example, a view built
     * at 1000 and bound to a coupon expiring at 1500 shows NONE even if bind runs at 2000.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;

    /**
     * NONE hides the status icon. SELECT, UN_SELECT and EXPIRED each show their own icon. DISABLE
     * leaves the icon view visible but clears its image.
     */
    public enum Status {
        NONE, // 特殊情况
        SELECT, // 选中
        UN_SELECT, // 未选中
        EXPIRED, // 已过期
        DISABLE // 不可用
    }

    public CouponItemView(Context context) {
        this(context, null);
    }

    public CouponItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, ResourceHelper.LayoutRes.couponItemNormalLayout, this);

        background = findViewById(ResourceHelper.IdRes.ucCouponItemLeftId);

        titleView = findViewById(ResourceHelper.IdRes.ucCouponItemTitleId);
        valueView = findViewById(ResourceHelper.IdRes.ucCouponItemValueId);
        typeView = findViewById(ResourceHelper.IdRes.ucCouponItemMinChargeId);
        gameView = findViewById(ResourceHelper.IdRes.ucCouponItemUsableGameId);
        channelView = findViewById(ResourceHelper.IdRes.ucCouponItemUsableChannelId);
        timeView = findViewById(ResourceHelper.IdRes.ucCouponItemValidId);
        statusIcon = findViewById(ResourceHelper.IdRes.ucCouponItemStatusId);
        remarkView = findViewById(ResourceHelper.IdRes.ucCouponItemInfoId);
        mobileOnlyView = findViewById(ResourceHelper.IdRes.ucCouponItemMobileOnlyId);
    }

    public void bind(CouponsEnvelope.Item item) {
        // The comparison is strict, so a coupon expiring exactly at nowSeconds is not expired. No
        // remark is passed, so the remark line is hidden.
        bindWithStatus(item, nowSeconds > item.getExpiredTime() ? Status.EXPIRED : Status.NONE, null);
    }

    public void bindWithStatus(CouponsEnvelope.Item item, Status status, String remark) {
        // The two disabled statuses drive every colour and background choice below, so adding a
        // new dimmed status means extending this test.
        boolean isDisabled = status == Status.EXPIRED || status == Status.DISABLE;
        background.setBackgroundResource(
                isDisabled ? ResourceHelper.DrawableRes.couponItemLeftDisableBg : ResourceHelper.DrawableRes.couponItemLeftEnableBg
        );

        // 优惠券面额
        valueView.setText(String.format(
                getStringById(ResourceHelper.StringRes.couponParValue),
                String.valueOf(item.getValue() / 100)
        ));
        // The face value set above is the item's value divided by 100, then filled into the
        // par-value format string.
        valueView.setTextColor(isDisabled ? getColorById(ResourceHelper.ColorRes.globalWhite50) : Color.WHITE);
        // 优惠券类型
        typeView.setText(item.getTypeDesc());
        typeView.setTextColor(isDisabled ? getColorById(ResourceHelper.ColorRes.globalWhite50) : Color.WHITE);
        // 优惠券描述
        titleView.setText(item.getTitle());
        titleView.setTextColor(getColorById(isDisabled ? ResourceHelper.ColorRes.couponDisableText : ResourceHelper.ColorRes.globalBrand));
        // 优惠券可用游戏
        gameView.setText(item.getUsableGame());
        gameView.setTextColor(getColorById(isDisabled ? ResourceHelper.ColorRes.couponDisableText : ResourceHelper.ColorRes.globalBlack));
        // 优惠券可用渠道
        channelView.setText(item.getUsableChannel());
        channelView.setTextColor(getColorById(isDisabled ? ResourceHelper.ColorRes.couponDisableText : ResourceHelper.ColorRes.globalBlack));
        // TextUtils.isEmpty treats null and "" alike, so a missing channel collapses the row
        // instead of leaving blank space.
        channelView.setVisibility(TextUtils.isEmpty(item.getUsableChannel()) ? GONE : VISIBLE);
        // 优惠券可用时间
        timeView.setText(String.format(
                getStringById(ResourceHelper.StringRes.couponValidTime),
                formatDate(item.getBeginUseTime()),
                formatDate(item.getExpiredTime())
        ));
        // The validity text above fills the begin and expiry times, each converted by formatDate,
        // into one format string.
        timeView.setTextColor(getColorById(isDisabled ? ResourceHelper.ColorRes.couponDisableText : ResourceHelper.ColorRes.globalBlack));
        // 选择状态
        statusIcon.setVisibility(status == Status.NONE ? View.GONE : View.VISIBLE);
        // NONE has no case here. Its icon is only hidden, so an image from an earlier bind stays
        // set on the hidden view.
        switch (status) {
            case SELECT:
                statusIcon.setImageResource(ResourceHelper.DrawableRes.couponSelect);
                break;
            case UN_SELECT:
                statusIcon.setImageResource(ResourceHelper.DrawableRes.couponUnselect);
                break;
            case EXPIRED:
                statusIcon.setImageResource(ResourceHelper.DrawableRes.couponOutdated);
                break;
            case DISABLE:
                statusIcon.setImageBitmap(null);
                break;
        }
        // 优惠券备注
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        // A null or empty remark hides the line, but the text is still assigned, so stale text
        // from an earlier bind is cleared.
        remarkView.setText(remark);
        // 优惠券只能移动设备使用的标记
        mobileOnlyView.setVisibility(item.isMobileOnly() ? View.VISIBLE : View.GONE);
        // The badge background is chosen only when the badge is shown, dimmed when the card is
        // disabled.
        if (item.isMobileOnly()) {
            mobileOnlyView.setBackgroundResource(
                    isDisabled ? ResourceHelper.DrawableRes.mobileCouponInvalid : ResourceHelper.DrawableRes.mobileCoupon
            );
        }
    }

    /**
     * Converts seconds to milliseconds for Date. For example, 86400 becomes 86,400,000 ms, one day
     * after the epoch, shown in the default time zone.
     */
    public String formatDate(long seconds) {
        return dateFormat.format(new Date(seconds * 1000));
    }

    public String getStringById(int res) {
        return getContext().getString(res);
    }

    public int getColorById(int res) {
        return getResources().getColor(res);
    }
}
