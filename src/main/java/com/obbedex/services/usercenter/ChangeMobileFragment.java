/*
 * Lets a signed-in user change the phone number on the account. The "get code" button sends a
 * verification code to the new number and counts down on the button, and the submit button sends
 * the number, the code and the token to changeMobile. On success, the cached login gets the new
 * mobile, the user-center profile is fetched again to refresh the username, and the login is saved
 * before going back. SendCodeTimer and the request callbacks share getCodeButton, and onDestroy
 * cancels the timer.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * 类名：更改手机号码页面，用户中心->更改手机号码
 */
public class ChangeMobileFragment extends FormFragment {

    private EditText mobileEdit;

    private EditText codeEdit;

    private Button getCodeButton;

    private Button submitButton;

    private LoadingView loadingView;

    private String token;

    /**
     * 倒计时器
     */
    private SendCodeTimer timer;

    /**
     * The token is kept on the instance and passed to changeMobile on submit. It is also put in
     * arguments, so a recreated fragment reads it back.
     */
    public static ChangeMobileFragment newInstance(String token) {
        final ChangeMobileFragment frag = new ChangeMobileFragment();
        frag.token = token;
        Bundle args = new Bundle();
        args.putString("token", token);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments only when the field is null, so a token set directly by newInstance
        // is used first.
        if (token == null && getArguments() != null) {
            token = getArguments().getString("token");
        }
        final View view = inflater.inflate(ResourceHelper.LayoutRes.ucChangePhone2Layout, container, false);
        final TitleBarView titlebar = (TitleBarView) view.findViewById(ResourceHelper.IdRes.titleBarViewId);
        titlebar.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterChangePhone));
        titlebar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeActivity();
            }
        });

        mobileEdit = (EditText) view.findViewById(ResourceHelper.IdRes.ucChangePhoneNewNumberId);
        View clear = view.findViewById(ResourceHelper.IdRes.ucChangePhoneNewNumberCleanId);
        bindClearButton(mobileEdit, clear);

        codeEdit = (EditText) view.findViewById(ResourceHelper.IdRes.ucChangePhoneNewCaptchaId);
        clear = view.findViewById(ResourceHelper.IdRes.ucChangePhoneNewCaptchaCleanId);
        bindClearButton(codeEdit, clear);
        getCodeButton = ((Button) view.findViewById(ResourceHelper.IdRes.ucChangePhoneNewCaptchaBtId));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is sent without trimming, so only a fully empty field is caught
                // here.
                final String newMobile = mobileEdit.getEditableText().toString();
                if (TextUtils.isEmpty(newMobile)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterChangePhoneNewHint));
                    return;
                }
                // The request is asynchronous, and the button is disabled and the countdown
                // started just below, before any reply arrives, so onError has to undo that state.
                MumuApi.getInstance().requestPhoneCaptcha(newMobile, "mobi_change", new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onError(int errCode, String errMessage) {
                        // Cancelling the timer and restoring enabled state, colour and text
                        // mirrors onFinish, so the user can ask again straight away.
                        ToastHelper.showToast(getActivity(), errMessage);
                        //发送失败恢复点击按钮
                        timer.cancel();
                        getCodeButton.setEnabled(true);
                        getCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.loginButtonFont));
                        getCodeButton.setText(getString(ResourceHelper.StringRes.loginButtonCaptcha));
                    }

                    @Override
                    public void onData(Envelope data) {
                        ToastHelper.showToast(getActivity(), data.getMsg());
                    }
                });
                //发送后禁用获取验证码按钮
                getCodeButton.setEnabled(false);
                // 120000 ms counted every 1000 ms: a tick with 119500 ms left shows "119", and
                // onFinish re-enables the button after two minutes. A new click can only come
                // after onFinish or onError re-enables the button, and onError cancels the running
                // timer first.
                timer = new SendCodeTimer(120000, 1000);
                timer.start();
            }
        });

        submitButton = ((Button) view.findViewById(ResourceHelper.IdRes.ucChangePhoneChangeId));
        loadingView = (LoadingView) view.findViewById(ResourceHelper.IdRes.ucChangePhoneChangeBarViewId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the mobile first and then the captcha, and stops at the first empty field
                // with its own hint.
                final String mobile = mobileEdit.getEditableText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterChangePhoneNewHint));
                    return;
                }
                final String captcha = codeEdit.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.loginCaptchaHint));
                    return;
                }
                // Swapping the button for the loading view stops a second submit while the request
                // runs, and onError swaps them back.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().changeMobile(mobile, captcha, token, new ApiCallback<Envelope>(getActivity()) {

                    @Override
                    public void onError(int errCode, String errMessage) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(getActivity(), errMessage);
                    }

                    @Override
                    public void onData(Envelope data) {
                        // Only the locally cached login is updated. If there is no valid cached
                        // login, this callback does nothing more.
                        LoginInfo loginCache = DataManager.getInstance().getValidLogin();
                        if (loginCache != null) {
                            loginCache.setMobile(mobile);
                            refreshUserInfo(loginCache);
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * Fetches the user center again after a successful number change, so the cached login also
     * picks up the current nickname before it is saved.
     */
    private void refreshUserInfo(final LoginInfo loginInfo) {
        MumuApi.getInstance().fetchUserCenter(1,
                new ApiCallback<UserCenterEnvelope>(getActivity()) {
                    @Override
                    public void onError(int errCode, String errMessage) {
                        finishRefresh();
                    }

                    @Override
                    public void onData(UserCenterEnvelope data) {
                        final UserCenterInfo info = UserCenterInfo.convert(data);
                        if (info != null) {
                            // The nickname from the user center is stored as the login's username.
                            // When convert returns null, the old username is kept.
                            loginInfo.setUsername(info.getNickName());
                        }
                        finishRefresh();
                    }

                    // Both outcomes of the fetch end here: the number change already succeeded, so
                    // the success toast, the save of the login with its new mobile and the return
                    // happen even when the profile fetch fails.
                    private void finishRefresh() {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterChangePhoneChangeSuccess));
                        DataManager.getInstance().saveLogin(loginInfo);
                        activity.goBack();
                    }
                });
    }

    /**
     * Drives the countdown text on getCodeButton. It does not re-enable the button until onFinish.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.globalGray20));
            // Integer division floors the remaining time: 4999 ms shows "4".
            getCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.loginButtonFont));
            getCodeButton.setText(getString(ResourceHelper.StringRes.loginButtonCaptcha));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
