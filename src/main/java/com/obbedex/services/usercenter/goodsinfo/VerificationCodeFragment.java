/*
 * Collects a six-digit code through six text boxes and enables the confirm button only while the
 * joined code is six characters long. onCreateView picks one of two layouts from layoutType and
 * wires the back and close buttons. It also gives each box a delete-key listener and a text
 * watcher that move focus forward or back along the codeInputs array. Every text change calls
 * isCodeComplete, which joins the boxes through getCode, and then calls enableConfirm or
 * disableConfirm. Subclasses use showError, getCode and clearCode, and can set buttonLocked to
 * keep the button disabled whatever is typed.
 */
package com.obbedex.services.usercenter.goodsinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MuMuLoadingButton;

/**
 * 验证码输入界面。
 */

public class VerificationCodeFragment extends FormFragment {
    private TextView hintText, errorText;
    /**
     * Boxes in on-screen order, with index 0 as the first digit; the focus movement in both
     * listeners relies on this order.
     */
    private final EditText[] codeInputs = new EditText[6];
    protected MuMuLoadingButton confirmButton;

    /**
     * Chooses the layout in onCreateView: 0 inflates the set-password layout and any other value
     * the commit layout, so it must be set before the view is created.
     */
    protected int layoutType = 0;
    /**
     * While true, enableConfirm returns at once, but disableConfirm still disables the button.
     */
    protected boolean buttonLocked = false;

    /**
     * Turns true the first time isCodeComplete finds any text in the boxes, and nothing in this
     * class resets it.
     */
    public boolean hasInput = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (layoutType == 0) {
            view = LayoutInflater.from(getContext()).
                    inflate(ResourceHelper.LayoutRes.fragmentSetPayPwdLayout, container, false);
        } else {
            view = LayoutInflater.from(getContext()).
                    inflate(ResourceHelper.LayoutRes.fragmentCommitPayPwdLayout, container, false);
        }
        errorText = (TextView) view.findViewById(ResourceHelper.IdRes.paySubTitleId);
        hintText = (TextView) view.findViewById(ResourceHelper.IdRes.subtitleId);
        confirmButton = (MuMuLoadingButton) view.findViewById(ResourceHelper.IdRes.inputButtonId);

        view.findViewById(ResourceHelper.IdRes.layoutBackId).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.onBackPressed();
                    }
                });

        view.findViewById(ResourceHelper.IdRes.closeBtnId).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A true result means the host handled a pending pay status itself, so the
                        // activity is not finished.
                        if (activity.dispatchPendingPayStatus()) {
                            return;
                        }
                        activity.finish();
                    }
                });

        codeInputs[0] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode1Id);
        codeInputs[1] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode2Id);
        codeInputs[2] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode3Id);
        codeInputs[3] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode4Id);
        codeInputs[4] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode5Id);
        codeInputs[5] = (EditText) view.findViewById(ResourceHelper.IdRes.coinPayPageCode6Id);

        //home delete 健监听
        for (int i = 0; i < codeInputs.length; i++) {
            final int position = i;
            EditText editText = codeInputs[i];
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of delete is handled; every other key and the key-up fall
                    // through as not consumed.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        for (int j = 0; j < codeInputs.length; j++) {
                            // The focused box decides the action. A non-empty box is cleared in
                            // place. An empty box at index j clears box j-1 and moves focus there,
                            // so delete on an empty third box erases the second. On an empty first
                            // box the event is not consumed.
                            if (codeInputs[j].isFocused()) {
                                if (!codeInputs[j].getText().toString().isEmpty()) {
                                    codeInputs[j].clearComposingText();
                                    codeInputs[j].setText("");
                                    return  true;
                                } else if(j > 0){
                                    codeInputs[j - 1].setText("");
                                    codeInputs[j - 1].requestFocus();
                                    return  true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            //监听文本输入
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    DebugLog.innerDebug("");
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    DebugLog.innerDebug("");
                }
                @Override
                public void afterTextChanged(final Editable editable) {
                    // A non-empty box passes focus to the next one; the last box, index 5, has no
                    // successor and keeps focus.
                    if (!editable.toString().isEmpty() && position < 5) {
                        codeInputs[position + 1].requestFocus();
                    }
                    // Re-evaluated on every change, including the clearing done by the delete
                    // listener and by clearCode.
                    if (isCodeComplete()) {
                        enableConfirm();
                    } else {
                        disableConfirm();
                    }
                }
            });
        }

        CommonUtil.showKeyboard(getContext(), codeInputs[0]);
        // Starts disabled because all boxes are empty at creation.
        disableConfirm();

        return view;
    }

    /**
     * Replaces both the confirm button's label and its click action, so the listener set before
     * this call no longer runs.
     */
    protected void showError(String errorText, View.OnClickListener listener) {
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(errorText);
        confirmButton.setText(getString(ResourceHelper.StringRes.userCenterNext));
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Joins box contents in index order; empty boxes add nothing, so two filled boxes give a
     * two-character string.
     */
    protected String getCode() {
        StringBuilder builder = new StringBuilder();
        for (EditText editText : codeInputs) {
            builder.append(editText.getText().toString());
        }
        return builder.toString();
    }


    protected boolean isCodeComplete() {
        if (!TextUtils.isEmpty(getCode()) && !hasInput) {
            hasInput = true;
        }
        // Only the total length decides completeness: six characters across the boxes enable
        // confirm.
        return !TextUtils.isEmpty(getCode()) && getCode().length() == 6;
    }

    protected void disableConfirm() {
        confirmButton.setEnabled(false);
        // Dimmed to 60% opacity to show the disabled state; enableConfirm restores full opacity.
        confirmButton.findViewById(ResourceHelper.IdRes.inputButtonId).setAlpha(0.6f);
    }

    protected void enableConfirm() {
        if (buttonLocked) {
            return;
        }
        confirmButton.setEnabled(true);
        confirmButton.findViewById(ResourceHelper.IdRes.inputButtonId).setAlpha(1.0f);
    }

    protected void clearCode() {
        // Each setText fires that box's watcher, which disables confirm once the code is shorter
        // than six characters; focus then returns to the first box for fresh entry.
        for (int i = 0; i < codeInputs.length; i++) {
            codeInputs[i].setText("");
        }
        if (codeInputs[0] != null) {
            codeInputs[0].requestFocus();
        }
    }
}
