/*
 * Shows an agreement checkbox with a two-part label built in onFinishInflate from string
 * resources. Tapping the first part, or anywhere on the layout, toggles the checkbox. Tapping the
 * second part hands the user agreement URL from MumuApi to the ProtocolClickListener. Both parts
 * are colored and drawn without underline. The views are looked up only after inflation, so the
 * layout must hold children with the protocol checkbox and content ids.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.util.ResourceHelper;

/**
 * 功能: 协议 checkBox view
 */
public class ProtocolCheckBoxView extends RelativeLayout {
    /**
     * Assigned only in onFinishInflate; setCheckBoxClickListener and isChecked expect the view to
     * be inflated first.
     */
    private CheckBox mCheckBox;
    private TextView specialTextView;
    private String checkboxText;
    private String agreementText;
    private ProtocolClickListener protocolContentListener;

    /**
     * Constructors only call super; the child lookups and the label wait for onFinishInflate.
     */
    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckBox = findViewById(ResourceHelper.IdRes.protocolCheckBoxId);
        specialTextView = findViewById(ResourceHelper.IdRes.protocolContentId);
        checkboxText = specialTextView.getContext().getString(ResourceHelper.StringRes.loginProtocolContent1);
        agreementText = specialTextView.getContext().getString(ResourceHelper.StringRes.loginProtocolContent2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        // #80FFFFFF is white with alpha 0x80, about half transparent.
        final int color = Color.parseColor("#80FFFFFF");
        ForegroundColorSpan checkboxTextColorSpan = new ForegroundColorSpan(color);
        SpannableString sp1 = new SpannableString(checkboxText);
        // This span toggles the checkbox, so the leading text works as part of the checkbox's
        // touch target.
        sp1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mCheckBox != null) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                /** 去除下划线*/
                ds.setUnderlineText(false);
            }
        }, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(checkboxTextColorSpan, 0, sp1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(sp1);
        final int agreementColor = Color.parseColor("#02BFFF");
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(agreementColor);
        SpannableString sp2 = new SpannableString(agreementText);
        sp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // A tap does nothing until setProtocolContentClickListener has supplied a
                // listener; the URL is read at tap time.
                if (protocolContentListener != null) {
                    protocolContentListener.onProtocolClick(MumuApi.getInstance().getUserAgreementUrl());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                /** 去除下划线*/
                ds.setUnderlineText(false);
            }
        }, 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(agreementColorSpan, 0, sp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(sp2);
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan; the
        // transparent highlight hides the press background the movement method would paint.
        specialTextView.setMovementMethod(LinkMovementMethod.getInstance());
        specialTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        specialTextView.setText(spannableStringBuilder);

        // Taps on the layout outside the label reach this listener and toggle the checkbox too.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckBox != null) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            }
        });

        requestLayout();
    }

    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener checkBoxClickListener) {
        mCheckBox.setOnCheckedChangeListener(checkBoxClickListener);
    }

    /**
     * Can be set before or after inflation, since the span reads the field only at tap time.
     */
    public void setProtocolContentClickListener(ProtocolClickListener clickListener) {
        this.protocolContentListener = clickListener;
    }

    /**
     * 获取协议是否被选中
     */
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * 协议点击事件
     */
    public interface ProtocolClickListener {
        /**
         * Receives the user agreement URL read from MumuApi.
         */
        void onProtocolClick(String protocolUrl);
    }
}
