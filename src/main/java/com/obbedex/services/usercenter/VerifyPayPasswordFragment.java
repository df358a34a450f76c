/*
 * Asks for the current pay password and checks it with the API before opening the form that
 * changes it. Every text change re-evaluates the submit button, which is enabled only when there
 * is text and attempts remain. A wrong-password response shows the remaining attempts, and at zero
 * it disables submission for this fragment instance. On success a ResetPasswordFragment is pushed
 * with the returned ticket and the form tag from this fragment's arguments. That tag also decides
 * where navigateNext pops back to.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastHelper;

/**
 * 验证支付管理中的支付密码
 */
public class VerifyPayPasswordFragment extends BaseUserCenterFragment implements Availability {

    private MuMuLoadingButton submitButton;
    private EditText passwordInput;
    private TextView errorHint;

    /**
     * Latched false once chances reach zero; nothing sets it back to true.
     */
    private boolean submitEnabled = true;
    /**
     * Defaults to "" when there are no arguments or no tag, so navigateNext can always call equals
     * on it.
     */
    private String fragmentTag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, setup is skipped entirely.
        if (contentView == null) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentTag = bundle.getString(com.obbedex.services.core.FormFragment.formTag, "");
        }
        setupViews(contentView);
        return contentView;
    }

    private void setupViews(android.view.View contentView) {
        applyCaptchaLayout(0);
        adjustLayoutSizes();
        hideNoticeText();
        showTipRes(ResourceHelper.StringRes.userCenterIdentifyUpdatePswHint);
        bindTitleBarListeners(contentView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateNext();
            }
        });
        // The first input layout is hidden, and only the second one is used, as a numeric password
        // field.
        MuMuEditTextLayout passLayout = contentView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        if (passLayout != null) {
            passLayout.setVisibility(View.GONE);
        }
        passLayout = contentView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        passLayout.setPasswordNumericInput();
        passwordInput = passLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        passwordInput.setHint(ResourceHelper.StringRes.loginInputOldPayPw);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton = contentView.findViewById(ResourceHelper.IdRes.inputButtonId);
        submitButton.setText(ResourceHelper.StringRes.alertConfirm);
        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The button is disabled while the field is empty, so a normal tap sends non-empty
                // text.
                String password = passwordInput.getText().toString();
                checkPassword(password);
            }
        });
        errorHint = contentView.findViewById(ResourceHelper.IdRes.warnViewId);
    }

    private void checkPassword(String password) {
        MumuApi.getInstance().checkPayPassword(password, "pay_psw_change", new ApiCallback<CheckPayPasswordEnvelope>(activity) {

            @Override
            public void onError(int code, String message) {
                // The callback can arrive after the fragment is detached, and its branches touch
                // views and the activity.
                if (!isAdded()) {
                    return;
                }
                // Clearing the field also disables the button through updateSubmitState.
                clearInput();
                ToastHelper.showToast(message);
            }

            @Override
            public void onSuccess(CheckPayPasswordEnvelope envelope) {
                if (!isAdded()) {
                    return;
                }
                if (envelope == null) {
                    return;
                }
                // Code 2102 shows the remaining attempts. Any other code hides the error hint and
                // proceeds with the returned ticket.
                if (envelope.getCode() == 2102) {
                    showRemainChances(envelope.remainChance);
                } else {
                    if (errorHint != null) {
                        errorHint.setVisibility(View.GONE);
                    }
                    openModifyFragment(envelope.ticket);
                }
            }
        });
    }

    /**
     * 支付密码输入错误，提示用户还剩多少次机会
     * @param chances 剩余机会数
     */
    private void showRemainChances(int chances) {
        ToastHelper.showToast("支付密码输入错误");
        String errorText = "你还有" + chances + "次输入机会！";
        if (errorHint != null) {
            errorHint.setVisibility(View.VISIBLE);
            SpannableString styledErrorText = new SpannableString(errorText);
            // "你还有" takes indices 0 to 2, so the span colors only index 3, the first digit. With
            // 10 chances, only the "1" is highlighted.
            styledErrorText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0068")), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorHint.setText(styledErrorText);
        } else {
            ToastHelper.showToast(errorText);
        }
        // Zero or fewer attempts disables the button, and the flag keeps later text changes from
        // enabling it again.
        if (chances <= 0) {
            submitButton.setEnabled(false);
            submitEnabled = false;
        }
    }

    /**
     * Pushes the reset-password form onto the back stack in update-pay-password mode, passing
     * along the ticket and the same form tag.
     */
    private void openModifyFragment(String ticket) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        bundle.putString("type", "type_update_pay_psw");
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", ResourceHelper.StringRes.userCenterModifyPayPassword);
        bundle.putString(com.obbedex.services.core.FormFragment.formTag, fragmentTag);
        fragment.setArguments(bundle);
        activity.showFragmentToStack(fragment, true, "ModifyPswFragment");
    }

    private void clearInput() {
        passwordInput.setText("");
        updateSubmitState();
    }

    private void updateSubmitState() {
        // The flag is true when the field is empty. The button is enabled only
        // when the field has text and chances remain.
        boolean inputEmpty = passwordInput != null && TextUtils.isEmpty(passwordInput.getText());
        submitButton.setEnabled(submitEnabled && !inputEmpty);
    }

    private void navigateNext() {
        // Only the goods-info tag returns to IdentifyUserFragment. Any other tag, including the
        // empty default, returns to AccountManageFragment.
        if (fragmentTag.equals("fragment_tag_goods_info")) {
            activity.popBackStackTo("IdentifyUserFragment");
        } else {
            activity.popBackStackTo("AccountManageFragment");
        }
    }

    /**
     * Checking availability also navigates back as a side effect, then reports true.
     */
    @Override
    public boolean isAvailable() {
        navigateNext();
        return true;
    }

}
