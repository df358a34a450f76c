/*
 * Sets or changes a login or payment password, with the flow chosen by the "type" argument.
 * onCreateView reads the arguments into fields. initViews builds two password inputs whose text
 * watchers keep the submit button enabled only while both hold text. submit checks that the two
 * entries match before sending one of five MumuApi requests picked by pageType. Each request's
 * error path restores the button and shows the message. Success in the forget flow closes the
 * activity; the other flows update the cached password flags and leave through finishOrReturn or
 * navigateAfterDone, which pick the page to return to from pageType and the formTag source.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastHelper;

public class ResetPasswordFragment extends BaseUserCenterFragment implements Availability {

    private EditText passwordEdit;
    private EditText confirmEdit;
    private MuMuLoadingButton submitButton;

    /**
     * Each argument field defaults to an empty string so the equals checks and switches below work
     * when an argument is absent.
     */
    private String pageType = "";
    private String smsCode = "";
    private String oldPassword = "";
    private String mobile = "";
    private String ticket = "";
    private String sourceTag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return no view; then nothing here runs.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            return null;
        }

        // Arguments are read before initViews because initViews branches on pageType.
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getString("type", "");
            smsCode = args.getString("sms_code", "");
            oldPassword = args.getString("old_psw", "");
            mobile = args.getString("mobile", "");
            ticket = args.getString("ticket", "");
            sourceTag = args.getString(FormFragment.formTag, "");
        }

        initViews(rootView);

        return rootView;
    }

    private void initViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            // -1 means no title was passed, so the default change-password title is used. With no
            // arguments at all, this centered title bar is not set up.
            final int titleId = args.getInt("center_title_id", -1);
            // Back on the title bar leaves the same way a finished flow does.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateAfterDone();
                }
            };
            if (titleId != -1) {
                setupCenterTitleBarWithListener(view, titleId, onClickListener);
            } else {
                setupCenterTitleBarWithListener(view, ResourceHelper.StringRes.userCenterChangePw, onClickListener);
            }
        }
        applyCaptchaLayout(0);
        adjustLayoutSizes();

        hideNoticeText();
        showTipRes(ResourceHelper.StringRes.userCenterBindAccountTip);

        MuMuEditTextLayout passwordEditLayout =
            (MuMuEditTextLayout) view.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        passwordEdit = (EditText) passwordEditLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        // The two payment types use numeric password input and payment hints, for both fields.
        if (pageType.equals("type_update_pay_psw") ||
            pageType.equals("type_update_pay_psw_wechat")) {
            passwordEditLayout.setPasswordNumericInput();
            passwordEdit.setHint(ResourceHelper.StringRes.loginInputPayPw);

            // 上报埋点数据
            SensorsTracker.trackFunctionButtonClick("", "");
        } else {
            passwordEditLayout.setPasswordInput();
            passwordEdit.setHint(ResourceHelper.StringRes.loginInputPw);
        }
        passwordEdit.addTextChangedListener(new TextWatcher() {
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

        MuMuEditTextLayout confirmEditLayout =
            (MuMuEditTextLayout) view.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        confirmEdit = (EditText) confirmEditLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        if (pageType.equals("type_update_pay_psw") ||
            pageType.equals("type_update_pay_psw_wechat")) {
            confirmEditLayout.setPasswordNumericInput();
            confirmEdit.setHint(ResourceHelper.StringRes.loginInputPayPwAgain);
        } else {
            confirmEditLayout.setPasswordInput();
            confirmEdit.setHint(ResourceHelper.StringRes.loginInputPwAgain);
        }
        confirmEdit.addTextChangedListener(new TextWatcher() {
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

        submitButton = (MuMuLoadingButton) view.findViewById(ResourceHelper.IdRes.inputButtonId);
        submitButton.setText(ResourceHelper.StringRes.alertConfirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // In the forget flow the title bar cancels login and finishes the activity; every other
        // type uses the shared close bar.
        if (pageType.equals("type_forget_psw")) {
            TextView backToSignInView = (TextView) view.findViewById(ResourceHelper.IdRes.signOptionId);
            backToSignInView.setText(ResourceHelper.StringRes.backToSignInPage);
            backToSignInView.setVisibility(View.VISIBLE);

            bindTitleBarListeners(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
                    activity.finish();
                }
            });
        } else {
            setupCloseTitleBar(view);
        }

        // Runs once after setup so the button starts disabled while both fields are empty.
        updateSubmitState();
    }

    private void submit() {
        String password = passwordEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();
        // A mismatch keeps the button active and only shows a toast.
        if (!password.equals(confirm)) {
            ToastHelper.showToast(ResourceHelper.StringRes.userCenterInconsistentPasswordInput);
            return;
        }
        // The loading state stays until the chosen request's error path calls showButton or its
        // success path leaves the page.
        submitButton.showLoading();

        // type_update_pay_psw and type_update_pay_psw_wechat share one request; each other type
        // has its own.
        switch (pageType) {
            case "type_update_psw_by_sms":
                resetBySms(password);
                break;
            case "type_update_psw_by_psw":
                resetByPassword(password);
                break;
            case "type_forget_psw":
                resetByForget(password);
                break;
            case "type_update_psw_by_wechat":
                resetByWechat(password);
                break;
            case "type_update_pay_psw":
            case "type_update_pay_psw_wechat":
                setPayPassword(password);
                break;
            default:
                break;

        }
    }

    private void resetBySms(String password) {
        MumuApi.getInstance().changePasswordByMobileCode(smsCode, password, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }

            @Override
            public void onError(int error, String message) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    private void resetByPassword(String password) {
        // Sends the old password taken from the arguments together with the new one.
        MumuApi.getInstance().changePassword(oldPassword, password, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }

            @Override
            public void onError(int error, String message) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    private void resetByForget(String password) {
        // The forget flow sends mobile, code and new password; success closes the activity instead
        // of calling onPasswordUpdated, so no cached flag changes.
        MumuApi.getInstance().resetPasswordByMobileCode(mobile, smsCode, password, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope envelope) {
                activity.closeActivity();
                ToastHelper.showToast(getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
            }

            @Override
            public void onError(int error, String message) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    private void resetByWechat(String password) {
        // With no valid login, the token is sent as an empty string along with the ticket.
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        String userToken = "";
        if (loginInfo != null) {
            userToken = loginInfo.getToken();
        }
        MumuApi.getInstance().changePasswordByTicket(userToken, ticket, password, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }

            @Override
            public void onError(int error, String message) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }
        });
    }

    private void setPayPassword(String password) {
        MumuApi.getInstance().changePayPassword(ticket, password, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onError(int error, String message) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                // The toast is chosen from the flag before it is updated: already set means a
                // change, otherwise a first set. With no cached info, neither toast shows, but the
                // page still leaves.
                UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                if (userCenterInfo != null) {
                    if (userCenterInfo.isSetPayPsw()) {
                        // 上报埋点数据
                        SensorsTracker.trackFunctionButtonClick("", "");
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
                    } else {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.setEmptyPayPasswordSuccess));
                    }
                }
                if (userCenterInfo != null) {
                    // Marks the pay password as set and saves it, so the next success shows the
                    // change message.
                    userCenterInfo.setSetPayPsw(true);
                    DataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                }
                finishOrReturn();
            }
        });
    }

    /**
     * Uses the same pattern for the login password, and also flags and saves the valid LoginInfo
     * when one exists.
     */
    private void onPasswordUpdated() {
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(
            DataManager.getInstance().getUid());
        if (userCenterInfo != null) {
            if (userCenterInfo.isSetPsw()) {
                ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
            } else {
                ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterSetPwSuccess));
            }
            userCenterInfo.setSetPsw(true);
            DataManager.getInstance().saveUserCenterInfo(userCenterInfo);
        }
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (loginInfo != null) {
            loginInfo.setSetPsw(true);
            DataManager.getInstance().saveLogin(loginInfo);
        }

        finishOrReturn();
    }

    private void updateSubmitState() {
        // A field not yet looked up counts as filled, so only the fields already found decide the
        // result.
        boolean passwordNotEmpty = passwordEdit == null || !TextUtils.isEmpty(passwordEdit.getText());
        boolean confirmNotEmpty = confirmEdit == null || !TextUtils.isEmpty(confirmEdit.getText());
        submitButton.setEnabled(
            passwordNotEmpty && confirmNotEmpty);
    }

    private void finishOrReturn() {
        // From the goods page, a handled pending payment ends here; otherwise goBack returns one
        // step.
        if (sourceTag.equals("fragment_tag_goods_info")) {
            // 修改支付密码成功返回商品详情
            if (activity.dispatchPendingPayStatus()) {
                return;
            }
            activity.goBack();
        } else {
            navigateAfterDone();
        }
    }

    private void navigateAfterDone() {
        int pageID = -1;
        // Maps each type to a page id; unknown types stay at -1.
        switch (pageType) {
            case "type_update_psw_by_sms":
                pageID = 0;
                break;
            case "type_update_psw_by_psw":
                pageID = 1;
                break;
            case "type_forget_psw":
                pageID = 5;
                break;
            case "type_update_psw_by_wechat":
                pageID = 3;
                break;
            case "type_update_pay_psw":
                pageID = 2;
                break;
            case "type_update_pay_psw_wechat":
                pageID = 4;
                break;
            default:
                break;
        }
        // Example: type_update_pay_psw_wechat gives 4, which pops to WechatQrcodeFragment from the
        // goods page and to AccountManageFragment otherwise. type_forget_psw gives 5 and, like -1,
        // falls through to closeActivity.
        switch (pageID) {
            case 0:
            case 1:
            case 2:
                if (sourceTag.equals("fragment_tag_goods_info")) {
                    activity.popBackStackTo("IdentifyUserFragment");
                } else {
                    activity.popBackStackTo("AccountManageFragment");
                }
                return;
            case 3:
            case 4:
                if (sourceTag.equals("fragment_tag_goods_info")) {
                    activity.popBackStackTo("WechatQrcodeFragment");
                } else {
                    activity.popBackStackTo("AccountManageFragment");
                }
                return;
            default:
                break;

        }

        activity.closeActivity();
    }

    @Override
    public boolean isAvailable() {
        // Leaving by this path goes to the same place a finished flow does, then reports true.
        navigateAfterDone();
        return true;
    }

}
