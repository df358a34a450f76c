package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;

/**
 * One pay method slot of the checkout page: icon, name, an optional label and the selected
 * background. The icon and name are filled by the page through payMethodsIconId/payMethodsNameId.
 */
public class PayMethodView extends FrameLayout {

    private TextView labelView;

    private View selectedBg;

    private String payMethodKey;

    /**
     * ResourceHelper.init must run before LayoutRes or IdRes is first used. Otherwise their ids
     * resolve to 0 and stay 0.
     */
    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This inflates into this view, so the findViewById lookups below must come after it.
        View.inflate(context, ResourceHelper.LayoutRes.fragmentGoodsInfoPayMethodViewLayout, this);

        labelView = findViewById(ResourceHelper.IdRes.payMethodsLabelId);
        selectedBg = findViewById(ResourceHelper.IdRes.payMethodsSelectedBgId);
        // Every slot starts unselected.
        unselect();
    }

    public void select() {
        selectedBg.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the background's space, so changing the selection never
     * shifts the slot's layout.
     */
    public void unselect() {
        selectedBg.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty label hides the label view.
     */
    public void setLabel(String label) {
        // A null label also counts as empty. GONE frees the label's space.
        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The key stays null until it is set.
     */
    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }
}
