/*
 * Feeds a list of coupons to a list view and decides which status each row shows. The owner fills
 * it with setItems or addItem, may switch it to plain mode, and may supply a selected id and
 * per-coupon reasons. setItems, addItem and setSelectedId ask the list to redraw. getView builds
 * an old-style or new-style row, as fixed by the constructor flag. In plain mode the row gets only
 * the coupon; otherwise it also gets a status worked out from the clock captured at construction,
 * the reasons map and the selected id.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private boolean plainMode = false;
    private boolean newStyle = false;
    private List<CouponsEnvelope.Item> items = new ArrayList<>();
    /**
     * Never null, because setSelectedId stores empty text for null or empty input, so the equals
     * checks in getView cannot throw.
     */
    private String selectedId = "";
    /**
     * Maps a coupon id to the reason text shown for it. Any key present here marks that coupon as
     * disabled in getView, unless it has already expired.
     */
    private Map<String, String> reasons = new HashMap<>();
    /**
     * Unix seconds, captured once when the adapter is built. Nothing here updates it, so expiry
     * checks use the same moment for the adapter's whole life.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000L;

    CouponAdapter(Context context, boolean isNewStyle) {
        this.context = context;
        this.newStyle = isNewStyle;
    }

    /**
     * One-way switch: nothing turns plain mode off, and it requests no redraw, so it only affects
     * rows drawn after the call.
     */
    public void setPlainMode() {
        this.plainMode = true;
    }

    /**
     * Replaces all reasons; null just clears them. A later entry for the same coupon id overwrites
     * an earlier one. No redraw is requested, so new reasons appear only after the next
     * notifyDataSetChanged.
     */
    public void setReasons(ArrayList<CouponsChoiceListEnvelope.Reason> list) {
        this.reasons.clear();
        if (list != null) {
            for (CouponsChoiceListEnvelope.Reason reason : list) {
                this.reasons.put(reason.getCouponId(), reason.getReason());
            }
        }

    }

    public boolean hasReason(String couponId) {
        return this.reasons.containsKey(couponId);
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later changes to that list do
     * not reach the adapter. Null or empty input leaves the adapter empty.
     */
    public void setItems(List<CouponsEnvelope.Item> list) {
        this.items.clear();
        if (list != null && !list.isEmpty()) {
            this.items.addAll(list);
        }

        super.notifyDataSetChanged();
    }

    public void addItem(CouponsEnvelope.Item item) {
        // Inserting at index 0 makes the newest coupon the first row.
        this.items.add(0, item);
        super.notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = TextUtils.isEmpty(selectedId) ? "" : selectedId;
        super.notifyDataSetChanged();
    }

    public String getSelectedId() {
        return this.selectedId;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.getCoupon(position);
    }

    public long getItemId(int position) {
        return 0L;
    }

    public CouponsEnvelope.Item getCoupon(int position) {
        // A position outside 0 to getCount() minus 1 throws IndexOutOfBoundsException.
        return this.items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CouponsEnvelope.Item item = this.getCoupon(position);
        if (!newStyle) {
            CouponItemView itemView = null;
            if (parent instanceof CouponItemView) {
                itemView = (CouponItemView) parent;
            } else {
                itemView = new CouponItemView(this.context);
            }

            if (this.plainMode) {
                itemView.bind(item);
            } else {
                // Status is chosen in this order: expired, then disabled, then selected, then
                // unselected. For example, with nowSeconds 1000, an item expiring at 900 is
                // EXPIRED even if it has a reason or is selected. Its reason text, or null if it
                // has none, is still passed on.
                itemView.bindWithStatus(item, this.nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED : (this.hasReason(item.getId()) ? CouponItemView.Status.DISABLE : (this.selectedId.equals(item.getId()) ? CouponItemView.Status.SELECT : CouponItemView.Status.UN_SELECT)), this.reasons.get(item.getId()));
            }
            return itemView;
        }

        NewCouponItemView newCouponItemView = null;
        if (parent instanceof CouponItemView) {
            newCouponItemView = (NewCouponItemView) parent;
        } else {
            newCouponItemView = new NewCouponItemView(this.context);
        }

        if (this.plainMode) {
            newCouponItemView.bind(item);
        } else {
            // Same status order as the old-style branch, using the CouponItemView.Status values,
            // so both row styles follow one rule.
            newCouponItemView.bindWithStatus(item, this.nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED : (this.hasReason(item.getId()) ? CouponItemView.Status.DISABLE : (this.selectedId.equals(item.getId()) ? CouponItemView.Status.SELECT : CouponItemView.Status.UN_SELECT)), this.reasons.get(item.getId()));
        }

        return newCouponItemView;
    }
}
