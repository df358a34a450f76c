/*
 * Base fragment for SDK form screens; it must be hosted by a BaseSdkActivity, which onAttach
 * stores in activity for subclasses from attachment onward. Subclasses call bindClearButton or
 * bindClearAndToggle to wire an input field to a clear button and, optionally, a
 * password-visibility toggle. The installed focus, text and click listeners keep the clear button
 * visible only while the field has text. The toggle switches the field between masked and visible
 * password input.
 */
package com.obbedex.services.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.activity.BaseSdkActivity;

public class FormFragment extends Fragment {

    protected BaseSdkActivity activity;
    public static String formTag = "form_tag";

    public FormFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host makes attach throw IllegalAccessError, so this fragment cannot live in a
        // plain activity.
        if (context instanceof BaseSdkActivity) {
            this.activity = (BaseSdkActivity) context;
        } else {
            throw new IllegalAccessError("only call this at BaseActivity's fragment");
        }
    }

    protected void bindClearButton(final EditText text, final View clearBtn) {
        bindClearAndToggle(text, clearBtn, null);
    }

    protected void bindClearAndToggle(final EditText editText, final View clearButton, final View toggleButton) {
        // A missing field or clear button wires nothing at all, not even the toggle.
        if (editText == null || clearButton == null) {
            return;
        }

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText == false) {
                    return;
                }

                EditText editText = (EditText)v;
                String input = editText.getText().toString();
                // The button shows on focus only if the field already has text, and losing focus
                // always hides it.
                clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(input)?View.VISIBLE:View.INVISIBLE);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check uses length alone and ignores focus, so text set from code can show
                // the button on an unfocused field.
                clearButton.setVisibility(s.length() != 0?View.VISIBLE:View.INVISIBLE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which then hides the clear button.
                editText.setText("");
            }
        });

        if (toggleButton == null) {
            return;
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state tracks the mode: selected means the password is shown in
                // plain text, and unselected means it is masked.
                if (toggleButton.isSelected()) {
                    toggleButton.setSelected(false);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    toggleButton.setSelected(true);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // After the input type changes, the cursor is put after the last character so
                // typing continues at the end.
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    editText.setSelection(text.length());
                }
            }
        });
    }
}
