/*
 * Changes the password with an SMS code sent to the mobile number stored in DataManager. The
 * send-code button requests a code for the "psw_change" scene, disables itself and starts a
 * SendCodeTimer that counts down two minutes on the button text. If the request fails, the timer
 * is cancelled and the button is restored. Submit checks that both fields are filled, shows the
 * loading view, calls changePasswordByMobileCode and closes the activity on success. The footer
 * replaces this screen with BindAccountFragment without adding a back-stack entry, and onDestroy
 * cancels any running timer.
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
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * 修改密码的fragment
 */
public class ChangePasswordFragment extends FormFragment {

    private Button sendCodeButton;
    /**
     * Null until the first send-code click, and each click creates a new timer. It is cancelled by
     * a request error or by onDestroy.
     */
    private SendCodeTimer sendCodeTimer;
    private EditText captchaInput;
    private EditText newPasswordInput;
    private Button submitButton;
    private LoadingView loadingView;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.LayoutRes.ucCodeModifyPasswordLayout, container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeActivity();
            }
        });
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other forms, the left button here closes the whole activity rather
                // than going back.
                activity.closeActivity();
            }
        }, getString(ResourceHelper.StringRes.userCenterModifyPwTitle));

        FooterView footerView = (FooterView) rootView.findViewById(ResourceHelper.IdRes.ucCodeModifyPwFooterId);
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because no back-stack entry is added, back navigation from BindAccountFragment
                // does not return to this screen.
                activity.showFragmentNoBackStack(BindAccountFragment.newInstance());
            }
        }, ResourceHelper.StringRes.userCenterPwModifyByPw);

        TextView tvVerifyPhoneTips = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucVerifyPhoneTipsId);
        // The stored mobile number is inserted into the tip text, so the user can see which phone
        // the code will be sent to.
        tvVerifyPhoneTips.setText(String.format(getString(ResourceHelper.StringRes.userCenterPwModifyVerifyPhone), DataManager.getInstance().getMobile()));
        //验证码input 逻辑
        captchaInput = (EditText) rootView.findViewById(ResourceHelper.IdRes.ucModifyPwCaptchaId);
        bindClearButton(captchaInput, rootView.findViewById(ResourceHelper.IdRes.ucModifyPwCaptchaCleanId));
        //获取验证码 逻辑
        sendCodeButton = (Button) rootView.findViewById(ResourceHelper.IdRes.ucModifyPwCaptchaBtId);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送captcha逻辑，请求接口
                MumuApi.getInstance().requestPhoneCaptcha(DataManager.getInstance().getMobile(), "psw_change", new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onData(Envelope envelope) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        sendCodeTimer.cancel();
                        ToastHelper.showToast(getActivity(), message);
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.loginButtonFont));
                        sendCodeButton.setText(getString(ResourceHelper.StringRes.loginButtonCaptcha));
                    }
                });
                sendCodeButton.setEnabled(false);
                // 2 * 60 * 1000 is 120000 ms in total, with a tick every 1000 ms.
                sendCodeTimer = new SendCodeTimer(2 * 60 * 1000, 1000l);
                sendCodeTimer.start();
            }
        });
        //新密码input 逻辑
        newPasswordInput = (EditText) rootView.findViewById(ResourceHelper.IdRes.ucModifyPwNewId);
        bindClearAndToggle(newPasswordInput, rootView.findViewById(ResourceHelper.IdRes.ucModifyPwNewCleanId), rootView.findViewById(ResourceHelper.IdRes.ucModifyPwNewShowPwdId));
        //下一步button逻辑
        submitButton = (Button) rootView.findViewById(ResourceHelper.IdRes.modifyPasswordButtonId);
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.IdRes.modifyPasswordButtonBarViewId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked in order, and only the first empty one gets a toast; no
                // request is made until both are non-empty.
                String captcha = captchaInput.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.loginCaptchaHint));
                    return;
                }
                String newPassword = newPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwNewHint));
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                // The code is sent without the mobile number, so the server relates it to the
                // current session.
                MumuApi.getInstance().changePasswordByMobileCode(captcha, newPassword, new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onData(Envelope envelope) {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
                        activity.closeActivity();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Restores the button on error; the captcha field and the countdown are
                        // left as they are.
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(getActivity(), message);
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Stops the countdown so onTick and onFinish do not update the button after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
    }

    /**
     * 定时器
     */
    class SendCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        SendCodeTimer(long millisInFuture, long countDownInterval) {
            // Passes both durations in milliseconds straight to CountDownTimer; the caller uses
            // 120000 and 1000.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Greys the text and shows the whole seconds left using integer division; for example,
         * 45300 ms left shows "45". The button stays disabled during the countdown because only
         * onFinish and onError re-enable it.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.globalGray20));
            sendCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        /**
         * Restores the enabled state, normal color and captcha label when the full countdown ends
         * without being cancelled.
         */
        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(ResourceHelper.ColorRes.loginButtonFont));
            sendCodeButton.setText(getString(ResourceHelper.StringRes.loginButtonCaptcha));
        }
    }
}
