/*
 * Lets the user bind or change a mobile number with an SMS captcha, or, inside the sign-in flows,
 * register with a number or skip binding with a ticket, and then moves to the next screen.
 * onCreateView reads bind_type and ticket from the arguments, picks the title and tip, and wires
 * the two inputs, the submit action, the skip option and the back actions. submit reads both
 * inputs and then either registers (types 1 and 4) or binds or changes the number (all other
 * types). Register and skip results both go through handleLoginResult. That method either pushes
 * LoginSuccessFragment or, for type 4 when the returned uid differs, replays the envelope through
 * loginWechat. bindType is fixed in onCreateView and steers the title, the submit path, the skip
 * option and navigateToTarget.
 */
package com.obbedex.services.usercenter;

import static com.obbedex.services.util.ResourceHelper.IdRes.*;
import static com.obbedex.services.util.ResourceHelper.StringRes.*;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.LoginSuccessFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * Implements Availability: isAvailable always runs goBack and returns true.
 */
public class BindMobileFragment
        extends BaseUserCenterFragment
        implements Availability {

    /**
     * 手机号
     */
    EditText mobileEdit;

    /**
     * 验证码
     */
    EditText captchaEdit;

    /**
     * 提交按钮
     */
    MuMuLoadingButton submitButton;

    /**
     * 凭证
     */
    String ticket;

    /**
     * 当前页面标识：1、4 登录流程（4 为微信登录），2 账号管理，3 账号安全
     */
    int bindType;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class may return no view; in that case nothing below is set up and null is
        // passed on.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (null == rootView) {
            return null;
        }

        //读取参数
        bindType = 2;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without bind_type give type
            // 0 rather than 2, and type 0 takes the default branches below.
            bindType = bundle.getInt("bind_type");
            ticket = bundle.getString("ticket");
        }

        //设置默认样式
        setupCenterTitleBar(rootView, -1);
        applyCaptchaLayout(2);
        adjustLayoutSizes();

        //设置标题栏
        int hintText = -1;
        int title = -1;
        TitleBarView titleBarView;
        // The close button, the title bar's buttons and the back layout lead to two exits: close
        // finishes the activity, and the rest go through goBack.
        titleBarView = rootView.findViewById(feedbackTitleBarViewId);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending pay status (bind after pay) is dispatched instead of a plain close.
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }

                // Only the sign-in flows (types 1 and 4) report a cancel before finishing the
                // activity.
                if (bindType == 1 || bindType == 4) {
                    //记录登录取消
                    activity.notifyLoginCancel(getString(loginCancel));
                }
                activity.finish();
            }
        });
        titleBarView.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The default branch covers types 0, 1 and 4 and any other value. For type 2 the stored
        // user center info chooses the wording: an account already bound to a mobile gets the
        // change-phone text, and otherwise the bind text. Missing info counts as not bound. Type 3
        // sets only the title, so hintText keeps -1 when it is passed to showTipRes.
        switch (bindType) {
            default:
                title = userCenterInputBindPhone;
                hintText = userCenterInputBindPhoneHint;
                break;
            case 2:
                UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                if (userCenterInfo != null && userCenterInfo.isBindMobile()) {
                    title = userCenterChangeBindPhone;
                    hintText = userCenterAfterIdentifyChangePhoneHint;
                } else {
                    title = userCenterInputBindPhone;
                    hintText = userCenterAfterIdentifyBindPhoneHint;
                }
                break;
            case 3:
                title = userCenterBindMobileForAccountSafety;
                break;
        }

        rootView.findViewById(layoutBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //设置标题
        setTitleBarText(title);

        //设置手机号
        hideNoticeText();
        showTipRes(hintText);
        MuMuEditTextLayout mobileView = rootView.findViewById(edittextLayout1Id);
        mobileEdit = mobileView.findViewById(inputEdittextId);
        mobileEdit.setHint(userCenterInputPhone);
        mobileView.setPhoneNumberInput();
        // Every edit in either field re-checks whether submit may be enabled.
        mobileEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        boolean isTargetDevice = DeviceCompat.isTargetDevice();
        // On devices flagged by DeviceCompat, each focus change forces the field to lay out again.
        if (isTargetDevice) {
            mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mobileEdit.requestLayout();
                }
            });
        }

        //设置验证码
        MuMuEditTextLayout captchaView = rootView.findViewById(edittextLayout2Id);
        captchaEdit = captchaView.findViewById(inputEdittextId);
        captchaEdit.setHint(loginCaptchaHint);
        captchaView.setNumericCodeInput();
        captchaEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        if (isTargetDevice) {
            captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaEdit.requestLayout();
                }
            });
        }

        //设置验证码按钮
        MuMuCaptchaButton captchaButton = captchaView.findViewById(inputSmsBtnId);
        // The captcha button takes its number from mobileEdit and sends with the tag
        // "mobi_change".
        captchaButton.bindInput(mobileEdit, "mobi_change");

        //设置提交按钮
        submitButton = rootView.findViewById(inputButtonId);
        submitButton.setText(userCenterBind);

        //账号管理不显示暂不绑定
        boolean hideNoBind = bindType == 2;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        TextView signOptView = rootView.findViewById(signOptionId);
        signOptView.setText(loginBindWithhold);
        // Type 2 hides the skip option. For the other types, its click depends on type: 4 asks for
        // confirmation first, 1 logs in with the ticket directly, 3 closes the activity, and any
        // other type does nothing.
        if (hideNoBind) {
            signOptView.setVisibility(View.GONE);
        } else {
            signOptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindType == 4) {
                        //弹窗确认后再登录
                        ConfirmDialogFragment
                                .showConfirmAndCancel(activity,
                                        wechatSkipBindMobileWarn,
                                        new ConfirmDialogFragment.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {

                                            }

                                            // Only the dialog's cancel callback goes on to
                                            // loginWithTicket; onConfirm does nothing here.
                                            @Override
                                            public void onCancel() {
                                                loginWithTicket();
                                            }
                                        });
                    } else if (bindType == 1) {
                        loginWithTicket();
                    } else if (bindType == 3) {
                        activity.closeActivity();
                    }
                }
            });
        }

        // Sets the enabled state once before any text has been typed.
        updateSubmitState();

        SensorsTracker.trackFunctionButtonClick("手机号码",
                "手机号码-完成身份认证");
        return rootView;
    }

    /**
     * 点击提交
     */
    private void submit() {
        // Stops with a toast when the number is empty. getCaptcha shows its own toast for an empty
        // captcha, so the captcha check here only returns.
        String mobile = null;
        Editable editable = mobileEdit.getText();
        if (editable != null) {
            mobile = editable.toString();
        }

        if (TextUtils.isEmpty(mobile)) {
            //手机号为空
            ToastHelper.showToast(userCenterInputPhone);
            return;
        }

        String captcha = getCaptcha();
        if (TextUtils.isEmpty(captcha)) {
            return;
        }

        // Types 1 and 4 register a new login using the ticket. Every other type, including 0,
        // binds or changes the number on the current account.
        if (bindType == 1 || bindType == 4) {
            registerWithMobile(mobile, captcha);
        } else {
            bindOrChangeMobile(mobile, captcha);
        }

    }

    /**
     * 获取验证码
     */
    private String getCaptcha() {
        // Returns the raw text, which may be null or empty, and only shows a toast in that case;
        // callers must still check the result.
        String captcha = null;
        Editable editable = captchaEdit.getText();
        if (editable != null) {
            captcha = editable.toString();
        }

        if (TextUtils.isEmpty(captcha)) {
            //验证码为空
            ToastHelper.showToast(loginErrorCaptchaNull);
        }

        return captcha;
    }

    /**
     * 绑定或更换手机号
     */
    private void bindOrChangeMobile(final String mobile, String captcha) {
        // A null ticket stops here, before the button switches to loading.
        if (ticket == null) {
            ToastHelper.showToast(upgradeErrUnknowError);
            return;
        }
        submitButton.showLoading();
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
        // Captured before the request, so the analytics label and the choice between change and
        // bind both use the state from before this call.
        final boolean wasBindMobile = (userCenterInfo != null && userCenterInfo.isBindMobile());
        final ApiCallback<Envelope> apiCallback = new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onError(int code, String msg) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), msg);
            }

            @Override
            public void onData(Envelope data) {
                //重新获取用户信息，更新界面
                MumuApi.getInstance().fetchUserCenter(1, new ApiCallback<UserCenterEnvelope>(getActivity()) {
                    @Override
                    public void onData(UserCenterEnvelope userCenterEnvelope) {
                        //更新用户中心信息
                        DataManager.getInstance().saveUserCenterInfo(UserCenterInfo.convert(userCenterEnvelope));
                        //更新登录信息
                        LoginInfo info = DataManager.getInstance().getValidLogin();
                        if (info != null) {
                            info.setUsername(userCenterEnvelope.getNickName());
                            info.setMobile(mobile);
                            info.setBindMobile(userCenterEnvelope.isBindMobile());
                            DataManager.getInstance().saveLogin(info);
                        }
                        ToastHelper.showToast(loginBindSuccess);
                        navigateToTarget();
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
                // The success event is tracked as soon as the bind or change call succeeds,
                // without waiting for the refetch.
                if (wasBindMobile) {
                    SensorsTracker.trackFunctionButtonClick("手机号码",
                            "手机号码-更改手机号码-成功");
                } else {
                    SensorsTracker.trackFunctionButtonClick("手机号码",
                            "手机号码-绑定手机号码-成功");
                }
            }
        };

        // An account that already has a mobile uses the change call, and one without a mobile uses
        // the bind call. Both receive the same mobile, captcha and ticket.
        if (wasBindMobile) {
            //修改手机号码
            MumuApi.getInstance()
                    .changeMobile(mobile, captcha, ticket, apiCallback);
        } else {
            //绑定手机号码
            MumuApi.getInstance()
                    .bindMobile(mobile, captcha, ticket, apiCallback);
        }
    }

    /**
     * 绑定手机号并登录
     */
    private void registerWithMobile(final String mobile, String captcha) {
        // Raw ApiCallback whose hooks all cast to LoginEnvelope. onData saves account state and
        // login info before it calls handleLoginResult. onSuccess and handleEnvelope go through
        // handleLoginResponse instead, which does not save anything.
        MumuApi.getInstance()
                .registerAccount(ticket, mobile, captcha, new ApiCallback(getActivity()) {
                    @Override
                    public void onData(Envelope data) {
                        handleLoginSuccess((LoginEnvelope) data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleLoginResponse((LoginEnvelope) data);
                    }

                    @Override
                    protected String getExtraMessage(Envelope data) {
                        return getVerifyMessage((LoginEnvelope) data);
                    }

                    @Override
                    public void handleEnvelope(Envelope envelope) {
                        handleLoginResponse((LoginEnvelope) envelope);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Restores the submit button so the user can try again.
                        submitButton.showButton();
                        if (bindType == 4) {
                            AnalyticsReporter.trackEvent("login_wechat_bind_fail");
                        }
                        ToastHelper.showToast(getActivity(), msg);
                    }

                    public void handleLoginSuccess(LoginEnvelope response) {
                        if (bindType == 4) {
                            AnalyticsReporter.trackEvent("login_wechat_bind_success");
                        }
                        //绑定手机号登录成功，保存手机号
                        ServiceData.AccountState.update(response);
                        LoginHelper.saveLoginInfo(getActivity(), mobile, response);
                        // hasMobile true marks a result that came with a number; only such a
                        // result lets handleLoginResult switch accounts for type 4.
                        handleLoginResult(response, true, mobile);
                        //提示结果
                        showResultToast(false, response.setPsw);
                    }

                    public void handleLoginResponse(LoginEnvelope response) {
                        int code = response.getCode();
                        // Codes 0, 2001 and 3001 continue to handleLoginResult and the result
                        // toast. Any other code is passed to ApiCallback's own handleEnvelope.
                        if (code == 0 || code == 2001 ||
                                code == 3001) {
                            if (bindType == 4) {
                                AnalyticsReporter.trackEvent("login_wechat_bind_success");
                            }
                            //处理登录结果
                            handleLoginResult(response, true, mobile);
                            //提示结果
                            showResultToast(false, response.setPsw);

                        } else {
                            super.handleEnvelope(response);
                        }
                    }

                    protected String getVerifyMessage(LoginEnvelope data) {
                        // Builds the verify URL with a null name, whereas the skip path passes the
                        // envelope's nickname.
                        return LoginHelper.verifyWebUrl(getActivity(), null, data);
                    }
                });
    }

    /**
     * 不绑定手机号，直接用凭证登录
     */
    private void loginWithTicket() {
        // Same callback shape as registerWithMobile but without a number. onData saves login info
        // with an empty number, and both success paths call handleLoginResult with hasMobile
        // false, so the account switch there never runs. Toasts use isLogin true.
        MumuApi.getInstance().skipMobileBind(ticket, new ApiCallback(getActivity()) {
            @Override
            public void onData(Envelope data) {
                handleLoginSuccess((LoginEnvelope) data);
            }

            @Override
            public void onSuccess(Object data) {
                handleLoginResponse((LoginEnvelope) data);
            }

            @Override
            protected String getExtraMessage(Envelope data) {
                return getVerifyMessage((LoginEnvelope) data);
            }

            @Override
            public void handleEnvelope(Envelope envelope) {
                handleLoginResponse((LoginEnvelope) envelope);
            }

            public void handleLoginResponse(LoginEnvelope response) {
                int code = response.getCode();
                if (code == 0 || code == 2001 ||
                        code == 3001) {
                    //处理登录结果
                    handleLoginResult(response, false, null);
                    showResultToast(true, response.setPsw);
                } else {
                    super.handleEnvelope(response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                submitButton.showButton();
                ToastHelper.showToast(getActivity(), msg);
            }

            public void handleLoginSuccess(LoginEnvelope response) {
                // Here login info is saved before the account state is updated, which is the
                // reverse of the order in registerWithMobile.
                LoginHelper.saveLoginInfo(activity, "", response);
                ServiceData.AccountState.update(response);

                handleLoginResult(response, false, null);
                //提示结果
                showResultToast(true, response.setPsw);
            }

            protected String getVerifyMessage(LoginEnvelope data) {
                return LoginHelper.verifyWebUrl(getActivity(), data.nickName, data);
            }
        });
    }

    /**
     * Compares user_id from the arguments (0 when absent) with the uid in the response. Only type
     * 4 with hasMobile and two nonzero, different ids switches to the returned account through
     * loginWechat. For example, user_id 100 with uid 200 switches, while uid 0, user_id 0 or equal
     * ids fall through. Otherwise LoginSuccessFragment is pushed with the envelope, bind_type and
     * the returned uid, or user_id when the uid is 0.
     */
    private void handleLoginResult(LoginEnvelope response, boolean hasMobile, String mobile) {
        Bundle bundle = getArguments();
        //原来绑定的user_id
        int bindUserId = 0;
        if (bundle != null) {
            bindUserId = bundle.getInt("user_id");
        }
        //现在绑定的user_id
        int toBindUserId = response.uid;
        //账号不一致，登录到对应账号
        if (bindType == 4 && hasMobile && (bindUserId != 0 && toBindUserId != 0 && bindUserId != toBindUserId)) {
            AnalyticsReporter.trackEvent("login_wechat_success");
            //启动线程登录到对应账号
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginWechat(response, mobile);
                }
            });
        } else {
            LoginSuccessFragment loginSuccessFragment = new LoginSuccessFragment();
            Bundle successArgs = new Bundle();
            successArgs.putSerializable("login_envelope", response);
            if (toBindUserId != 0) {
                successArgs.putInt("user_id", toBindUserId);
            } else {
                successArgs.putInt("user_id", bindUserId);
            }
            successArgs.putInt("bind_type", bindType);
            loginSuccessFragment.setArguments(successArgs);
            // Pushed on the back stack under the tag "UserIdFragment".
            activity.showFragmentToStack(loginSuccessFragment, true, "UserIdFragment");
        }
    }

    /**
     * Runs the original login envelope through a fresh ApiCallback on a new thread. On success
     * this saves the envelope and tells the game the returned account has logged in.
     */
    private void loginWechat(final LoginEnvelope response, final String mobile) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ApiCallback<LoginEnvelope> apiCallback = new ApiCallback<LoginEnvelope>(activity) {
                    @Override
                    public void onError(int code, String msg) {
                        AnalyticsReporter.trackEvent("login_wechat_fail");
                        ToastHelper.showToast(getActivity(), msg);
                    }

                    @Override
                    public void onData(LoginEnvelope data) {
                        AnalyticsReporter.trackEvent("login_wechat_success");
                        ServiceData.AccountState.update(data);
                        // mobile is the number submitted in registerWithMobile, since only that
                        // path reaches loginWechat.
                        LoginHelper.notifyLoginSuccess(activity, mobile, data);
                    }

                    @Override
                    protected String getExtraMessage(LoginEnvelope data) {
                        return LoginHelper.verifyWebUrl(getActivity(), mobile, data);
                    }
                };
                apiCallback.handleEnvelope(response);
            }
        }.start();
    }

    /**
     * 处理登录结果
     */
    private void showResultToast(final boolean isLogin, final boolean hasPsw) {
        // Runs on the UI thread. The two flags give four toasts: isLogin with hasPsw shows
        // loginBindWithholdTips; isLogin alone shows loginBindWithholdPswTips; hasPsw alone shows
        // loginBindSuccess; and neither shows loginBindPswTipsAfterBindPhone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLogin || hasPsw) {
                    if (isLogin) {
                        if (hasPsw) {
                            ToastHelper.showToast(loginBindWithholdTips);
                        } else {
                            ToastHelper.showToast(loginBindWithholdPswTips);
                        }
                    } else {
                        ToastHelper.showToast(loginBindSuccess);
                    }
                } else {
                    ToastHelper.showToast(loginBindPswTipsAfterBindPhone);
                }
            }
        });
    }

    private void goBack() {

        // Type 2 opened from AccountMobileFragment, as recorded in the form tag argument, returns
        // straight to that screen. Every other case uses navigateToTarget, the same target that a
        // successful bind uses.
        if (bindType == 2) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String fromTag = bundle.getString(FormFragment.formTag, "");
                if (fromTag.equals("AccountMobileFragment")) {
                    activity.popBackStackTo("AccountMobileFragment");
                    return;
                }
            }
        }
        navigateToTarget();
    }

    private void navigateToTarget() {
        // Types 1 and 4 pop twice in order, first down past SignUpQuicklyFragment and then to
        // SignInUpFragment. The default branch, which includes type 0, pops BindPhoneFragment
        // inclusively.
        switch (bindType) {
            case 2:
                activity.popBackStackTo("AccountManageFragment");
                break;
            case 3:
                activity.popBackStackInclusive("IdentifyUserFragment");
                break;
            case 4:
            case 1:
                activity.popBackStackInclusive("SignUpQuicklyFragment");
                activity.popBackStackTo("SignInUpFragment");
                break;
            default:
                activity.popBackStackInclusive("BindPhoneFragment");
                break;
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitState() {
        // Enabled only when both fields are non-empty; the number's format is not checked here.
        boolean hasMobile = !TextUtils.isEmpty(mobileEdit.getText());
        boolean hasCaptcha = !TextUtils.isEmpty(captchaEdit.getText());
        submitButton.setEnabled(hasMobile && hasCaptcha);
    }

    @Override
    public boolean isAvailable() {
        //回退
        goBack();
        return true;
    }

}
