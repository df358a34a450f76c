/*
 * Inflates the customer service footer into itself, shows the contact string from ConfigHelper in
 * the help text, and keeps the next-step button and its label so callers can show the button with
 * a click handler and a string resource.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.util.ConfigHelper;
import com.obbedex.services.util.ResourceHelper;

public class FooterView extends LinearLayout {

    private TextView titleView;
    private View nextStepView;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added, so the layout's root becomes a child of
        // this view.
        View view = inflater.inflate(ResourceHelper.LayoutRes.customServiceFooterLayout, this, false);
        this.addView(view);

        // Skipped in the layout editor, where ConfigHelper is not called; a null contact string
        // shows as empty text.
        if (!isInEditMode()) {
            TextView textView = (TextView) view.findViewById(ResourceHelper.IdRes.helpInfoId);
            String helpNumber = ConfigHelper.getContactUrl();
            if (helpNumber == null) {
                helpNumber = "";
            }
            textView.setText(helpNumber);
        }

        titleView = (TextView) view.findViewById(ResourceHelper.IdRes.footerNextTipsId);
        nextStepView = view.findViewById(ResourceHelper.IdRes.footerNextId);
    }

    /**
     * nameId must be a string resource id; the button is made visible before its listener and
     * label are set.
     */
    public void setNextStep(OnClickListener listener, int nameId) {
        setNextStepVisible(VISIBLE);
        this.nextStepView.setOnClickListener(listener);
        this.titleView.setText(nameId);
    }

    public void setNextStepVisible(int visible) {
        this.nextStepView.setVisibility(visible);
    }
}
