/*
 * Hosts a sign-in form with two modes that share one pair of inputs. In SMS mode the account field
 * takes a phone number and the second field a captcha code; in password mode they take an id or
 * phone and a password. onCreateView builds the view once and picks the starting mode from the
 * arguments, the last stored login or a shared-page account. Checking a radio button runs
 * switchMode, which swaps hints, input types and the saved field text. The login button dispatches
 * to smsLogin or passwordLogin, which fetch a device id, call MumuApi, and on success store the
 * login state and notify the activity.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData.AccountState;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.usercenter.PasswordFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.TextViewAlphaUtil;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.util.event.EventBusProvider;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;
import com.obbedex.services.view.webview.WebVerifier;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isAvailable below does not just answer a question: it also navigates back or reports a cancel
 * before returning.
 */
public class CommonLoginFragment extends FormFragment implements Availability {
    /**
     * Inflated once and reused, so field state survives being shown again; later onCreateView
     * calls only detach it from its old parent.
     */
    protected View rootView;
    private RadioButton smsModeRadio;
    private RadioButton passwordModeRadio;
    private TextView wechatLoginText;
    private MuMuEditTextLayout accountLayout;
    private MuMuEditTextLayout passwordLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private MuMuCaptchaButton captchaButton;
    private TextView quickSignUpText;
    private TextView forgetPasswordText;
    private TextView otherLoginText;
    private View optionsDivider;

    private MuMuLoadingButton loginButton;

    /**
     * Each mode switch stores the outgoing mode's account text in its own slot here and restores
     * the incoming mode's slot into the field.
     */
    private String preferMobile;
    private String preferAccount;

    /**
     * When false, the last stored login is not used to prefill the form.
     */
    private boolean defaultAccount = true;

    private int fromType; // 2 - 快速登录界面跳进来的
    /**
     * Taken from the extra_shared_page_account argument; when non-empty it forces password mode
     * with this account, overriding every other preference.
     */
    private String sharedPageAccount;
    /**
     * Reset on every onCreateView and returned to the debounced listeners as their last trigger
     * time.
     */
    private long startTime;

    private ProtocolCheckBoxView protocolView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();

        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.signInUpLayout, container, false);

            TitleBarView titleBar = rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
            titleBar.setCloseBtnVisibility(View.VISIBLE);

            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports a cancel to the activity before finishing it.
                    activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
                    activity.finish();
                }
            });

            final RadioGroup subtitleRadioGroup = rootView.findViewById(ResourceHelper.IdRes.subtitleGroupId);
            // Registered before the radios are checked at the end of setup, so the initial
            // setChecked already runs switchMode and fills the fields.
            subtitleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switchMode(checkedId);
                }
            });

            smsModeRadio = rootView.findViewById(ResourceHelper.IdRes.subtitle1Id);
            smsModeRadio.setText(ResourceHelper.StringRes.signInWithPhone);

            passwordModeRadio = rootView.findViewById(ResourceHelper.IdRes.subtitle2Id);
            passwordModeRadio.setText(ResourceHelper.StringRes.signInWithPassword);

            wechatLoginText = rootView.findViewById(ResourceHelper.IdRes.subtitle3Id);
            wechatLoginText.setText(ResourceHelper.StringRes.signInWithWechat);

            wechatLoginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wechatLogin();
                }
            });

            protocolView = rootView.findViewById(ResourceHelper.IdRes.loginProtocolViewId);

            accountLayout = rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
            ViewGroup.LayoutParams params = accountLayout.getLayoutParams();
            params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
            accountLayout.setLayoutParams(params);

            passwordLayout = rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
            params = passwordLayout.getLayoutParams();
            params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
            passwordLayout.setLayoutParams(params);

            accountInput = accountLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
            params = accountInput.getLayoutParams();
            params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
            // Both inputs get the same vertical padding; the password input also gets a right
            // padding that leaves space for the captcha button, and switchMode later changes it
            // per mode.
            int padding = (int) getResources().getDimension(ResourceHelper.DimenRes.itemMarginSmall);

            accountInput.setLayoutParams(params);
            accountInput.setPadding(accountInput.getPaddingLeft(), padding, accountInput.getPaddingRight(), padding);
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));

            // Both watchers re-evaluate the login button, including on the setText calls made by
            // mode switches.
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButton();
                }
            });

            passwordInput = passwordLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
            params = passwordInput.getLayoutParams();
            params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);

            passwordInput.setLayoutParams(params);
            int right = (int) getResources().getDimension(ResourceHelper.DimenRes.inputPaddingRightWithCaptcha);
            passwordInput.setPadding(passwordInput.getPaddingLeft(), padding, right, padding);

            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));

            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButton();
                }
            });

            MuMuCaptchaButton accountCaptchaButton = accountLayout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
            params = accountCaptchaButton.getLayoutParams();
            params.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
            accountCaptchaButton.setLayoutParams(params);
            accountCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
            // The account row's own captcha button stays hidden; the code is requested from the
            // button in the password row instead.
            accountCaptchaButton.setVisibility(View.GONE);

            captchaButton = passwordLayout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
            params = captchaButton.getLayoutParams();
            params.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
            captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
            captchaButton.setLayoutParams(params);
            // The captcha button reads the phone number from accountInput, and it starts enabled
            // only if that field already has text.
            captchaButton.bindInput(accountInput, "login");
            captchaButton.setProtocolCheckboxListener(protocolView);
            captchaButton.setEnabledAndColor(!TextUtils.isEmpty(accountInput.getText()));

            quickSignUpText = rootView.findViewById(ResourceHelper.IdRes.signOptionId);
            UiUtil.setOnDebouncedClickListener(quickSignUpText, new UiUtil.DebouncedClickListener() {
                @Override
                public void onTriggered() {
                    // Sign-up requires the protocol checkbox, unlike the forgot-password and
                    // other-login links below.
                    if (!isProtocolChecked()) {
                        ToastHelper.showToast(getString(ResourceHelper.StringRes.loginProtocolToast));
                        return;
                    }
                    // Each navigation away from the form clears the second field, so it is empty
                    // when the cached view is shown again.
                    passwordInput.setText("");
                    AnalyticsReporter.trackEvent("sign_quick_clicked");

                    activity.showFragmentToStack(new SetPasswordFragment(), true, "SignUpQuicklyFragment");
                }

                @Override
                public long getLastTriggerTime() {
                    return startTime;
                }
            });

            optionsDivider = rootView.findViewById(ResourceHelper.IdRes.divider2Id);
            forgetPasswordText = rootView.findViewById(ResourceHelper.IdRes.signOption2Id);
            UiUtil.setOnDebouncedClickListener(forgetPasswordText, new UiUtil.DebouncedClickListener() {
                @Override
                public void onTriggered() {
                    passwordInput.setText("");
                    forgetPassword();
                }

                @Override
                public long getLastTriggerTime() {
                    return startTime;
                }
            });

            otherLoginText = rootView.findViewById(ResourceHelper.IdRes.signJumpToShareLoginPageId);
            UiUtil.setOnDebouncedClickListener(otherLoginText, new UiUtil.DebouncedClickListener() {
                @Override
                public void onTriggered() {
                    passwordInput.setText("");
                    // When opened from the quick-login screen, going back returns to it instead of
                    // stacking a new QuickLoginFragment on top.
                    if (fromType == 2) {
                        activity.goBack();
                    } else {
                        openShareLogin();
                    }
                }

                @Override
                public long getLastTriggerTime() {
                    return startTime;
                }
            });

            View loginButtonLayout = rootView.findViewById(ResourceHelper.IdRes.inputButtonLayoutId);
            loginButtonLayout.setPadding(0, UiUtil.getDimenSize(getContext(), UiUtil.inputButtonMarginKey, false), 0, 0);

            loginButton = rootView.findViewById(ResourceHelper.IdRes.inputButtonId);
            params = loginButton.getLayoutParams();
            params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
            loginButton.setLayoutParams(params);
            loginButton.setText(ResourceHelper.StringRes.loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked radio decides which login runs; if no radio is checked, nothing
                    // happens.
                    accountInput.clearFocus();
                    passwordInput.clearFocus();

                    int checkedRadioButtonId = subtitleRadioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == smsModeRadio.getId()) {
                        smsLogin();
                    } else if (checkedRadioButtonId == passwordModeRadio.getId()) {
                        passwordLogin();
                    }
                }
            });

            Bundle bundle = getArguments();

            // hasPreferInput means the arguments named a phone or an id; preferPasswordMode starts
            // true and stays true when there are no arguments.
            boolean hasPreferInput = false;
            boolean preferPasswordMode = true;

            if (bundle != null) {
                defaultAccount = bundle.getBoolean("default_account", true);
                fromType = bundle.getInt("from", 0);

                String mobile = bundle.getString("prefer_mobile");
                preferMobile = mobile;
                sharedPageAccount = bundle.getString("extra_shared_page_account", "");
                int uid = bundle.getInt("prefer_id");

                // A prefer_id of 0, which is also what a missing key returns, means no id.
                if (uid != 0) {
                    preferAccount = uid + "";  // 密码登录
                }

                hasPreferInput = !TextUtils.isEmpty(mobile) || uid != 0;
                // For example, an empty prefer_mobile and a prefer_id of 123 give preferAccount
                // "123", hasPreferInput true and password mode; any non-empty prefer_mobile
                // selects SMS mode.
                preferPasswordMode = TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(preferAccount);
            }

            // 优先选择偏好账号
            if (!hasPreferInput && defaultAccount) {
                // This only runs when the arguments gave neither a phone nor an id. A last login
                // by password prefills its uid in password mode; otherwise only its mobile is kept
                // and the mode chosen so far is left as is.
                LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();
                if (null != loginInfo) {
                    if (loginInfo.isLastSignInWithPassword()) {
                        preferAccount = loginInfo.getUid() + "";
                        preferPasswordMode = true;
                    } else {
                        preferMobile = loginInfo.getMobile();
                    }
                }
            }

            // 跳转共享登录页需要优先处理
            if (!TextUtils.isEmpty(sharedPageAccount)) {
                // Applied last so it wins over both the arguments and the stored login.
                preferPasswordMode = true;
                preferAccount = sharedPageAccount;
            }

            // This setChecked fires the listener above, so switchMode runs once now with the
            // fields filled from the preferences.
            if (preferPasswordMode) {
                passwordModeRadio.setChecked(true);
            } else {
                smsModeRadio.setChecked(true);
            }

            protocolView.setProtocolContentClickListener(new ProtocolCheckBoxView.ProtocolClickListener() {
                @Override
                public void onProtocolClick(String url) {
                    openProtocol(url);
                }
            });
        } else {
            // The cached view may still be attached to the previous container; endViewTransition
            // releases any pending disappearing transition before removeView, so the view can be
            // attached again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Refreshed on both paths, since the cached inputs may already hold text.
        updateLoginButton();
        // Unregister runs first because onCreateView repeats on the same instance with the cached
        // view; onDestroy does the final unregister.
        EventBusProvider.global.unregister(this);
        EventBusProvider.global.register(this);
        return rootView;
    }

    private boolean isProtocolChecked() {
        // A missing protocol view counts as not agreed, which blocks every login path that checks
        // it.
        return (protocolView != null) ? protocolView.isChecked() : false;
    }

    private void openProtocol(String url) {
        DebugLog.innerDebug(url);
        H5LaunchActivity.startUrl(getActivity(), url);
    }

    /**
     * Each flag lets the first entry into a mode with an empty saved value fall back to the
     * original argument once; later entries with nothing saved show an empty field.
     */
    private boolean firstMobileSwitch = true;
    private boolean firstIdSwitch = true;

    private void switchMode(int checkedId) {
        // The radio being left is undimmed, and the selected one is dimmed below.
        if (checkedId != smsModeRadio.getId()) {
            TextViewAlphaUtil.clearDim(smsModeRadio);
        }

        if (checkedId != passwordModeRadio.getId()) {
            TextViewAlphaUtil.clearDim(passwordModeRadio);
        }

        int paddingRight = passwordInput.getPaddingRight();

        // 如果是验证码
        if (checkedId == smsModeRadio.getId()) {
            // SMS mode leaves room on the right for the captcha button; password mode uses dp50
            // instead.
            paddingRight = (int) getResources().getDimension(ResourceHelper.DimenRes.inputPaddingRightWithCaptcha);

            resetMobileInputs();
            TextViewAlphaUtil.dim(smsModeRadio);
            try {
                JSONObject properties = new JSONObject();
                // page_type is 1 for SMS mode and 2 for password mode in the LoginPageView event;
                // a JSONException only prints a stack trace.
                properties.put("page_type", 1);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (checkedId == passwordModeRadio.getId()) {
            paddingRight = (int) getResources().getDimension(ResourceHelper.DimenRes.dp50);

            showPasswordMode();
            TextViewAlphaUtil.dim(passwordModeRadio);
            try {
                JSONObject properties = new JSONObject();
                properties.put("page_type", 2);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The padding is only written when it actually changes.
        if (paddingRight != passwordInput.getPaddingRight()) {
            passwordInput.setPadding(passwordInput.getPaddingLeft(),
                    passwordInput.getPaddingTop(),
                    paddingRight,
                    passwordInput.getPaddingBottom());
        }
    }

    private void resetMobileInputs() {
        accountLayout.setPhoneNumberInput();

        // The text being replaced belongs to password mode, so it is stored as preferAccount and
        // restored when switching back.
        Editable accountText = accountInput.getText();
        if (accountText != null) {
            preferAccount = accountText.toString();
        }

        if (!TextUtils.isEmpty(preferMobile)) {
            accountInput.setText(preferMobile);
        } else {
            // At creation, password mode may run first and save the then-empty field into
            // preferMobile, wiping the value taken from the arguments. The first entry here
            // therefore re-reads prefer_mobile; a mobile that came only from the stored login is
            // not re-read.
            if (firstMobileSwitch) {
                firstMobileSwitch = false;
                Bundle args = getArguments();
                if (args != null) {
                    String passedMobile = args.getString("prefer_mobile");
                    if (!TextUtils.isEmpty(passedMobile)) {
                        accountInput.setText(passedMobile);
                    } else {
                        accountInput.setText("");
                    }
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        }
        accountInput.setHint(ResourceHelper.StringRes.userCenterInputPhone);

        // The second field switches to numeric captcha input and is always emptied, so a typed
        // password never carries over into SMS mode.
        passwordInput.setHint(ResourceHelper.StringRes.loginCaptchaHint);
        passwordInput.setText("");
        passwordLayout.setNumericCodeInput();

        // The forgot-password link only applies to password mode.
        optionsDivider.setVisibility(View.GONE);
        forgetPasswordText.setVisibility(View.GONE);
    }

    private void showPasswordMode() {
        // Mirrors resetMobileInputs: the outgoing phone number is saved into preferMobile.
        Editable accountText = accountInput.getText();
        if (accountText != null) {
            preferMobile = accountText.toString();
        }

        if (!TextUtils.isEmpty(preferAccount)) {
            accountInput.setText(preferAccount);
        } else {
            // Same first-entry fallback, here for prefer_id. For example, with prefer_mobile given
            // and prefer_id 123, SMS mode starts and stores the empty field as preferAccount; the
            // first switch here restores 123 from the arguments.
            if (firstIdSwitch) {
                firstIdSwitch = false;
                Bundle args = getArguments();
                if (args != null) {
                    int passedId = args.getInt("prefer_id");
                    if (passedId != 0) {
                        accountInput.setText("" + passedId);
                    } else {
                        accountInput.setText("");
                    }
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        }

        // 密码登录
        accountInput.setHint(ResourceHelper.StringRes.inputMobileOrId);

        passwordInput.setHint(ResourceHelper.StringRes.loginPasswordHint);
        passwordInput.setText("");

        accountLayout.setNumberInput();
        passwordLayout.setPasswordInput();

        captchaButton.setVisibility(View.GONE);
        optionsDivider.setVisibility(View.VISIBLE);
        forgetPasswordText.setVisibility(View.VISIBLE);
    }

    private void wechatLogin() {
        // The click is tracked before the protocol check, so refused attempts are counted too.
        AnalyticsReporter.trackEvent("login_wechat_click");
        if (!isProtocolChecked()) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginProtocolToast));
            return;
        }

        Bundle bundle = new Bundle();
        // A from value of 1 marks the fragment as opened from this form.
        bundle.putInt("from", 1);

        WechatLoginFragment fragment = new WechatLoginFragment();
        fragment.setArguments(bundle);

        passwordInput.setText("");

        activity.showFragmentToStack(fragment, true, "WechatQrcodeFragment");
    }

    private void forgetPassword() {
        Bundle args = new Bundle();

        // Opens PasswordFragment in forget mode, passing it identify_type 0, theme 2 and a title
        // string id.
        args.putBoolean("forget", true);
        args.putInt("identify_type", 0);
        args.putInt("theme", 2);
        args.putInt("title", ResourceHelper.StringRes.userCenterChangeBindPhone);

        PasswordFragment setPasswordWithSmsCodeFragment = new PasswordFragment();
        setPasswordWithSmsCodeFragment.setArguments(args);

        activity.showFragmentToStack(setPasswordWithSmsCodeFragment, true, "SetPasswordWithSmsCodeFragment");
    }

    private void openShareLogin() {
        Bundle bundle = new Bundle();
        // This uses the same from value 2 that fromType checks in this class.
        bundle.putInt("from", 2);

        QuickLoginFragment shareLoginFragment = new QuickLoginFragment();
        shareLoginFragment.setArguments(bundle);

        activity.showFragmentToStack(shareLoginFragment, true, "ShareLoginFragment");
    }

    private void smsLogin() {
        // Validation runs in order: empty phone, empty code, then the protocol. Each failure only
        // shows a toast and leaves the button clickable.
        final String mobile = accountInput.getText().toString();
        final String code = passwordInput.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorAccountNull));
        } else if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorCaptchaNull));
        } else if (!isProtocolChecked()) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginProtocolToast));
        } else {
            // The button stays in its loading state until showError restores it; the success path
            // leaves it as is.
            loginButton.showLoading();

            LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceIdCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    // The fragment may have been detached while the device id was fetched; in that
                    // case the request is dropped and the button stays loading.
                    if (getActivity() == null) {
                        return;
                    }
                    MumuApi.getInstance().loginBySms(mobile, code,
                            new ApiCallback<LoginEnvelope>(getActivity()) {
                                @Override
                                public void onError(int code, String message) {
                                    showError(message);
                                }

                                @Override
                                public String getExtraMessage(LoginEnvelope result) {
                                    // Extra verification is delegated to LoginHelper.verifyWebUrl
                                    // with the phone number, and the register hint is also checked
                                    // here.
                                    handleRegisterHint(result);
                                    return LoginHelper.verifyWebUrl(getActivity(), mobile, result);
                                }

                                @Override
                                public void onData(LoginEnvelope result) {
                                    // On success, account state is stored and analytics are
                                    // reported with the game uid, then
                                    // LoginHelper.notifyLoginSuccess is called with the phone
                                    // number and the result.
                                    AccountState.update(result);
                                    AnalyticsReporter.trackAccountLogin(result.gameUid,
                                            "login_success_sms");
                                    LoginHelper.notifyLoginSuccess(activity, mobile, result);
                                    handleRegisterHint(result);
                                }
                            });
                }

                @Override
                public void onError(int code, String message) {
                    showError(message);
                }
            });
        }
    }

    private void passwordLogin() {
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorAccountNull));
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorPasswordNull));
        } else if (!isProtocolChecked()) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginProtocolToast));
        } else {
            loginButton.showLoading();

            // Only the password length is reported, with an empty first argument.
            SensorsTracker.trackPasswordInput("", password.length());
            LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceIdCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    if (getActivity() == null) {
                        return;
                    }
                    MumuApi.getInstance().loginByPassword(account, password, new ApiCallback<LoginEnvelope>(getActivity()) {
                        @Override
                        public void onError(int code, String message) {
                            showError(message);
                        }

                        @Override
                        public String getExtraMessage(LoginEnvelope result) {
                            // The verification URL carries the ticket. When the flow cannot be
                            // cancelled and a user token exists, the login is stored before
                            // verification starts.
                            String tokenUrl = MumuApi.getInstance().getTicketUrl(result.getUrl(), result.ticket);
                            if (!result.cancelable && !TextUtils.isEmpty(result.userToken)) {
                                buildLoginInfo(getActivity(), "", result);
                            }
                            return WebVerifier.verify(getActivity(), tokenUrl, result.cancelable);
                        }

                        @Override
                        public void onData(LoginEnvelope result) {
                            AccountState.update(result);
                            // The login is stored with an empty mobile, and the activity receives
                            // the converted LoginInfo.
                            LoginInfo loginInfo = buildLoginInfo(getActivity(), "", result);
                            AnalyticsReporter.trackAccountLogin(result.gameUid,
                                    "login_success_pwd");
                            activity.notifyLoginSuccess(loginInfo.convert());
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    showError(message);
                }
            });
        }
    }

    /**
     * Copies tokens and profile fields from the response and always flags the login as logged in,
     * priority and last signed in with password. It then saves it as both the stored and the
     * priority login, logs in to SDKApi with the game uid and matrix token, and sets the analytics
     * login id to uid. onCreateView later reads the password flag to prefill the uid in password
     * mode.
     */
    public static LoginInfo buildLoginInfo(Activity activity, String mobile, LoginEnvelope result) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(result.gameToken);
        loginInfo.setGameUid(result.gameUid);
        loginInfo.setToken(result.userToken);
        loginInfo.setPlatformToken(result.platformToken);
        loginInfo.setUsername(result.nickName);
        loginInfo.setUid(result.uid);
        loginInfo.setMobile(mobile);
        loginInfo.setRegister(result.register);
        loginInfo.setBindMobile(result.bindMobile);
        loginInfo.setSetPsw(result.setPsw);
        loginInfo.setBindWechat(result.isBindWechat);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = result.matrixToken;

        DataManager.getInstance().saveLogin(loginInfo);
        DataManager.getInstance().setPriorityLogin(loginInfo);

        SDKApi.getInst().login(activity, result.gameUid, result.matrixToken);

        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(result.uid));
        return loginInfo;
    }

    /**
     * Every failure path ends here, so the loading button becomes clickable again.
     */
    private void showError(final String message) {
        ToastHelper.showToast(message);
        loginButton.showButton();
    }

    private void handleRegisterHint(LoginEnvelope envelope) {
        // Shown for a fresh registration that has no password yet; it is posted with runOnUiThread
        // so it can be called from a callback thread.
        if (envelope != null && envelope.register && !envelope.setPsw) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(ResourceHelper.StringRes.loginBindWithholdPswTips);
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        // Always returns true. Opened from the quick-login screen it goes back; otherwise it
        // reports a cancel, the same split as the other-login link.
        if (fromType == 2) {
            activity.goBack();
        } else {
            activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusProvider.global.unregister(this);
    }

    /**
     * Enabled only when both fields are non-empty; it runs on every text change and after each
     * onCreateView.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty(passwordInput.getText()));
    }
}
