/*
 * Combines an EditText with a clear icon, an eye icon and a send-code button, all found by id once
 * the layout is inflated. onFinishInflate wires the clear icon to empty the text and shows it only
 * while there is text. It also lets the eye icon switch between masked and plain text. The public
 * mode setters change the input type, the filters and which extra views show, so they work only
 * after inflation. In password mode, updateEyeVisibility ties the eye icon to focus.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.SimpleTextWatcher;

/**
 * 复合View，组合原生 EditText & ImageView作为一体的输入框。
 * MuMuCaptchaButton：发送验证码按钮
 * eyeIcon：是否查看密码
 * cleanIcon：是否清空输入内容
 */
public class MuMuEditTextLayout extends RelativeLayout {
    private EditText editText;
    private MuMuCaptchaButton captchaButton;
    private ImageView cleanIcon;
    private ImageView eyeIcon;

    public MuMuEditTextLayout(Context context) {
        super(context);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // All four children must exist in the inflated layout, because none of these lookups is
        // checked for null before use.
        captchaButton = (MuMuCaptchaButton) findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        editText = (EditText) findViewById(ResourceHelper.IdRes.inputEdittextId);
        cleanIcon = (ImageView) findViewById(ResourceHelper.IdRes.inputEdittextCleanId);
        eyeIcon = (ImageView) findViewById(ResourceHelper.IdRes.inputEdittextEyeId);

        cleanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // INVISIBLE keeps the icon's space, so the text does not shift when the icon
                // appears or hides.
                cleanIcon.setVisibility(s != null && s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });

        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means plain text is showing, so a click switches to the opposite state.
                boolean shown = eyeIcon.isSelected();
                setPasswordShown(!shown);
            }
        });

        int inputType = editText.getInputType();
        if ((inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) <= 0 && (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) <= 0) {
            int isNumeric = inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
    }

    //设置密码是否可见
    private void setPasswordShown(boolean show) {
        // HideReturnsTransformationMethod shows the characters, while PasswordTransformationMethod
        // masks them.
        if (show) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Puts the cursor back at the end of the text after the display switch.
        editText.setSelection(editText.getText().length());
        eyeIcon.setSelected(show);
    }

    //输入的数字限制为正整数
    public void setNumberInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An empty filter array removes earlier filters, such as the no-Chinese filter or the
        // 11-character limit.
        editText.setFilters(new InputFilter[]{});
        captchaButton.setVisibility(GONE);
    }

    //输入的电话号码限制为正整数
    public void setPhoneNumberInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces all filters with an 11-character length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        captchaButton.setVisibility(GONE);
    }

    //输入数字
    public void setNumericCodeInput() {
        // Code entry shows plain digits with the eye icon hidden. Because the send-code button is
        // visible, updateEyeVisibility keeps the text unmasked.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        eyeIcon.setVisibility(View.GONE);
        setPasswordShown(true);
        captchaButton.setVisibility(VISIBLE);

        // On devices matched by DeviceCompat, every focus change asks the input for a new layout
        // pass.
        if (DeviceCompat.isTargetDevice()) {
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editText.requestLayout();
                }
            });
        }
    }

    //输入密码
    public void setPasswordInput() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Sets a text class with the password variation; setPasswordNumericInput then replaces
        // it with a numeric class.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Focus controls the eye icon: it shows while the input is focused, and the text is masked
        // again when focus is lost.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEyeVisibility(hasFocus);
            }
        });

        // This replaces the whole filter list, so a length limit set earlier is lost.
        addNoChineseFilter(editText);
        eyeIcon.setSelected(false);
        captchaButton.setVisibility(GONE);
        updateEyeVisibility(editText.hasFocus());
    }

    //输入密码+数字
    public void setPasswordNumericInput() {
        // Keeps the masking, the focus listener and the filter from setPasswordInput; only the
        // input type changes, to the number class.
        setPasswordInput();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void updateEyeVisibility(boolean hasFocus) {
        // While the send-code button is visible, the text is always shown and the eye icon is left
        // as it is. Otherwise losing focus hides the eye icon and masks the text again.
        if(captchaButton != null && captchaButton.getVisibility() == View.VISIBLE) {
            setPasswordShown(true);
        } else {
            eyeIcon.setVisibility(hasFocus ? VISIBLE : GONE);
            if (!hasFocus) {
                setPasswordShown(false);
            }
        }
    }

    //过滤中文字符及制表符
    private void addNoChineseFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                            Spanned dest, int dstart, int dend) {
                        // Input carrying an UnderlineSpan passes through unchanged, and empty
                        // input returns null, which keeps it as typed. Otherwise characters from
                        // U+4E00 to U+9FA5 and tab characters are removed, so a, then 中, then a
                        // tab, then b becomes ab.
                        SpannableString ss = new SpannableString(source);
                        int len = ss.length();
                        Object spans[] = ss.getSpans(0, len, Object.class);
                        if (spans != null) {
                            for (Object span : spans) {
                                if (span instanceof UnderlineSpan) {
                                    return source;
                                }
                            }
                        }
                        if (source.length() < 1) {
                            return null;
                        }
                        return source.toString().replaceAll("[\u4E00-\u9FA5]|\t", "");//返回过滤后的字符串
                    }
                }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getCleanIv() {
        return cleanIcon;
    }

    public ImageView getEyeIv() {
        return eyeIcon;
    }
}
