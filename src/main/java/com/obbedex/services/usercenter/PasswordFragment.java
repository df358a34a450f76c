/*
 * Sets, changes or resets a password using an SMS code, in one of three modes chosen by the
 * "forget" and "update_psw" arguments. The root view is inflated once and kept; when the view is
 * created again it is detached from its old parent, and initViews binds all listeners again.
 * Forget mode shows the account field and a back link, ties the captcha button to that field, and
 * sends account, code and new password to resetPasswordByMobileCode. The other modes send only the
 * code and password to changePasswordByMobileCode, then mark the cached user-center info and valid
 * login as having a password. updateSubmitState enables confirm only while every field in use is
 * non-empty and runs again on each text change.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * 修改密码fragment
 */
public class PasswordFragment extends FormFragment {

    private MuMuLoadingButton confirmButton;
    /**
     * Kept across view re-creation, so a reused view keeps whatever its inputs already contain.
     */
    protected View rootView;
    private boolean forgetMode = false;
    /**
     * Affects only the title; forgetMode takes priority when both flags are set.
     */
    private boolean updatePswMode = false;
    private EditText forgetAccountInput;
    private EditText codeInput;
    private EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.setPswdWithMobileAndSmsLayout, container, false);
        } else {
            // A cached view may still be attached to its old container; ending any pending
            // transition and removing it is required because a view that already has a parent
            // cannot be added to a new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for missing keys, so a fragment with no arguments runs in
            // set-password mode.
            forgetMode = bundle.getBoolean("forget");
            updatePswMode = bundle.getBoolean("update_psw");
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        // Title choice: forget mode uses forgetPassword, otherwise update mode uses the modify
        // title, and otherwise the set-password title is used.
        int titleId = forgetMode ? ResourceHelper.StringRes.forgetPassword : updatePswMode ? ResourceHelper.StringRes.userCenterModifyPassword : ResourceHelper.StringRes.userCenterSetPwTitle;
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(titleId));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If dispatchPendingPayStatus returns true, the close is consumed and nothing else
                // runs; otherwise forget mode reports a login cancel before the activity finishes.
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }
                if (forgetMode) {
                    activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
                }
                activity.finish();
            }
        });

        TextView subtitleHint = (TextView) rootView.findViewById(ResourceHelper.IdRes.subtitleHintId);
        if (forgetMode) {
            subtitleHint.setVisibility(View.VISIBLE);
            subtitleHint.setText(ResourceHelper.StringRes.userCenterForgetPasswordHint);
        } else {
            subtitleHint.setVisibility(View.GONE);
        }
        // On devices where isTargetDevice is true, each input requests a new layout whenever its
        // focus changes.
        boolean isTargetDevice = DeviceCompat.isTargetDevice();
        final MuMuEditTextLayout accountLayout = rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        UiUtil.adjustEditTextLayout(accountLayout, getContext(), false);
        accountLayout.setPhoneNumberInput();
        forgetAccountInput = accountLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        // Outside forget mode the account layout is hidden and gets no text listener;
        // updateSubmitState ignores that field in those modes.
        if (forgetMode) {
            accountLayout.setVisibility(View.VISIBLE);
            forgetAccountInput.setHint(ResourceHelper.StringRes.loginAccountHint);
            if (isTargetDevice) {
                forgetAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        forgetAccountInput.requestLayout();
                    }
                });
            }
            UiUtil.setOnTextChange(forgetAccountInput, new UiUtil.TextChangeCallback() {
                @Override
                public void onChanged() {
                    updateSubmitState();
                }
            });
        } else {
            accountLayout.setVisibility(View.GONE);
        }


        final MuMuEditTextLayout codeLayout = rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        UiUtil.adjustEditTextLayout(codeLayout, getContext(), true);
        codeLayout.setNumericCodeInput();
        codeInput = codeLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        codeInput.setHint(ResourceHelper.StringRes.loginCaptchaHint);
        if (isTargetDevice) {
            codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    codeInput.requestLayout();
                }
            });
        }
        UiUtil.setOnTextChange(codeInput, new UiUtil.TextChangeCallback() {
            @Override
            public void onChanged() {
                updateSubmitState();
            }
        });
        MuMuCaptchaButton sendSms = codeLayout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        if (forgetMode) {
            // In forget mode the captcha button reads the typed account, so the code goes to that
            // number; in the other modes only the scene is set.
            sendSms.bindInput(forgetAccountInput, "psw_change");
        } else {
            sendSms.setScene("psw_change");
        }

        final MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceHelper.IdRes.edittextLayout3Id);
        UiUtil.adjustEditTextLayout(passwordLayout, getContext(), false);
        passwordLayout.setPasswordInput();
        passwordInput = passwordLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        passwordInput.setHint(ResourceHelper.StringRes.userCenterPwNewHint);
        if (isTargetDevice) {
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    passwordInput.requestLayout();
                }
            });
        }
        UiUtil.setOnTextChange(passwordInput, new UiUtil.TextChangeCallback() {
            @Override
            public void onChanged() {
                updateSubmitState();
            }
        });

        confirmButton = rootView.findViewById(ResourceHelper.IdRes.inputButtonId);
        confirmButton.setText(ResourceHelper.StringRes.alertConfirm);

        // Fields are read at click time. Forget mode validates them in submitResetPassword, while
        // the other mode relies on the button being disabled until both fields are filled.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = codeInput.getText().toString();
                String newPassword = passwordInput.getText().toString();
                if (forgetMode) {
                    String account = forgetAccountInput.getText().toString();
                    submitResetPassword(account, verifyCode, newPassword);
                } else {
                    submitNewPassword(verifyCode, newPassword);
                }
            }
        });

        TextView backLinkView = (TextView) rootView.findViewById(ResourceHelper.IdRes.signOptionId);
        if (forgetMode) {
            backLinkView.setVisibility(View.VISIBLE);
            backLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.goBack();
                }
            });
        } else {
            backLinkView.setVisibility(View.GONE);
        }
        // Called once at the end so the button starts out in the correct state, including for a
        // reused view that still holds text.
        updateSubmitState();
    }

    /**
     * On success the toast depends on the cached user-center info for the current uid: "modified"
     * if it already had a password, "set" otherwise. The info is then marked and saved; if none is
     * cached, no toast appears. The valid login is also marked as having a password before going
     * back. On error the button is restored and the message shown.
     */
    private void submitNewPassword(String verifyCode, String newPassword) {
        confirmButton.showLoading();
        MumuApi.getInstance().changePasswordByMobileCode(verifyCode, newPassword, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onData(Envelope envelope) {
                UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                if (userCenterInfo != null) {
                    if (userCenterInfo.isSetPsw()) {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
                        //神策数据
                        SensorsTracker.trackFunctionButtonClick("", "");
                    } else {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterSetPwSuccess));
                    }
                    userCenterInfo.setSetPsw(true);
                    DataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                }
                LoginInfo preferLogin = DataManager.getInstance().getValidLogin();
                if (preferLogin != null) {
                    preferLogin.setSetPsw(true);
                    DataManager.getInstance().saveLogin(preferLogin);
                }
                activity.goBack();
            }

            @Override
            public void onError(int errorCode, String message) {
                confirmButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Checks account, code and password in that order and shows a toast for the first empty one.
     * For example, a filled account with an empty code shows loginCaptchaHint and sends nothing.
     * On success it goes back first and then shows the toast.
     */
    private void submitResetPassword(String account, String verifyCode, String newPassword) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast(ResourceHelper.StringRes.userCenterInputPhone);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.showToast(ResourceHelper.StringRes.loginCaptchaHint);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastHelper.showToast(ResourceHelper.StringRes.loginPasswordHint);
            return;
        }
        confirmButton.showLoading();
        MumuApi.getInstance().resetPasswordByMobileCode(account, verifyCode, newPassword, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onData(Envelope envelope) {
                activity.goBack();
                ToastHelper.showToast(getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
            }

            @Override
            public void onError(int errorCode, String message) {
                confirmButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Forget mode needs all three fields to be non-empty, the other modes need code and password.
     * For example, in forget mode, code and password filled with an empty account leaves the
     * button disabled.
     */
    private void updateSubmitState() {
        boolean enable;
        if (forgetMode) {
            enable = !TextUtils.isEmpty(forgetAccountInput.getText()) &&
                    !TextUtils.isEmpty(codeInput.getText()) &&
                    !TextUtils.isEmpty(passwordInput.getText());
        } else {
            enable = !TextUtils.isEmpty(codeInput.getText()) &&
                    !TextUtils.isEmpty(passwordInput.getText());
        }
        confirmButton.setEnabled(enable);
    }
}
