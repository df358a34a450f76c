/*
 * Checks the account's current mobile with an SMS captcha before a number change, then opens
 * ChangeMobileFragment with the ticket that the check returns. The view is inflated and wired once
 * and kept in rootView. Later onCreateView calls detach it from its old parent and return it
 * unchanged. Sending a code starts a 120-second countdown and stores its end time in the static
 * lastSendTime, so a new instance resumes the cooldown while more than two seconds remain. A
 * failed send cancels the countdown and clears lastSendTime, so the button works again at once.
 */
package com.obbedex.services.usercenter;

import static com.obbedex.services.util.ResourceHelper.IdRes.*;
import static com.obbedex.services.util.ResourceHelper.StringRes.*;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

public class MobileCaptchaFragment extends FormFragment {

    private View rootView;

    private EditText captchaEdit;

    private Button sendCodeButton;

    private Button nextButton;

    private LoadingView loadingView;

    private CaptchaCountdown countdownTimer;

    /**
     * End of the current send cooldown as epoch milliseconds, or -1 when there is none; static so
     * it outlives each fragment instance.
     */
    private static long lastSendTime = -1;

    public static MobileCaptchaFragment newInstance() {
        return new MobileCaptchaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call builds and wires everything; the else branch handles the reused view.
        if(rootView == null){
            rootView =
                    inflater.inflate(ResourceHelper.LayoutRes.ucChangePhone1Layout, container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(feedbackTitleBarViewId);
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closeActivity();
                }
            });

            titleBarView.showLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goBack();
                }
            }, getString(userCenterChangePhone));

            TextView tips = (TextView) rootView.findViewById(ucChangePhoneTipsId);
            // Formats the stored mobile number into the verification tip.
            tips.setText(String.format(this.getString(userCenterPwModifyVerifyPhone),
                    DataManager.getInstance().getMobile()));

            captchaEdit = (EditText) rootView.findViewById(ucChangePhoneCaptchaId);
            bindClearButton(captchaEdit,rootView.findViewById(ucChangePhoneCaptchaCleanId));

            //region 设置发验证码
            sendCodeButton = (Button) rootView.findViewById(
                    ucChangePhoneCaptchaBtId);
            sendCodeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled and the countdown started before the request,
                            // so repeated taps cannot send again while the request is in flight.
                            disableSendButton();

                            // 120000 ms with 1000 ms ticks gives 120 one-second steps; the same
                            // 120000 ms sets lastSendTime.
                            countdownTimer = new CaptchaCountdown(120000, 1000, sendCodeButton);
                            countdownTimer.start();

                            lastSendTime = System.currentTimeMillis() + 120000;
                            MumuApi.getInstance()
                                    .requestPhoneCaptcha(DataManager.getInstance().getMobile(),
                                            "mobi_change", new ApiCallback<Envelope>(getActivity()) {
                                        @Override
                                        public void onError(int code, String msg) {
                                            ToastHelper.showToast(getActivity(), msg);
                                            countdownTimer.cancel();
                                            lastSendTime = -1;
                                            enableSendButton();
                                        }

                                        @Override
                                        public void onData(Envelope data) {
                                            ToastHelper.showToast(getActivity(), data.getMsg());
                                        }
                                    });
                        }
                    });

            long curTime = System.currentTimeMillis();

            // Resumes only when more than 2000 ms remain. For example, a send 100 s ago leaves
            // about 20000 ms, so a 20-second countdown starts; with 1500 ms left, the button is
            // simply enabled.
            if(lastSendTime > curTime + 2000){
                disableSendButton();
                // Cancels any existing timer before it is replaced.
                if(countdownTimer != null){
                    countdownTimer.cancel();
                }
                countdownTimer = new CaptchaCountdown(lastSendTime - curTime, 1000, sendCodeButton);
                countdownTimer.start();
            }else{
                enableSendButton();
            }
            //endregion

            nextButton = (Button) rootView.findViewById(inputButtonId);
            loadingView= (LoadingView) rootView.findViewById(ucChangePhoneNextBarViewId);
            nextButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String authCode = captchaEdit.getEditableText().toString();

                            if(TextUtils.isEmpty(authCode)){
                                ToastHelper.showToast(getActivity(), getString(loginCaptchaHint));
                                return;
                            }

                            loadingView.setVisibility(View.VISIBLE);
                            // The button and spinner are swapped while verifying, and both
                            // callbacks swap them back.
                            nextButton.setVisibility(View.GONE);

                            MumuApi.getInstance().verifyMobileCode(DataManager.getInstance().getMobile(), authCode,
                                    new ApiCallback<CaptchaEnvelope>(getActivity()){
                                        @Override
                                        public void onData(CaptchaEnvelope data) {
                                            // Clears the captcha so the reused view shows an empty
                                            // field when the user comes back; the returned ticket
                                            // goes to ChangeMobileFragment.
                                            captchaEdit.setText("");
                                            loadingView.setVisibility(View.GONE);
                                            nextButton.setVisibility(View.VISIBLE);
                                            activity.showFragmentOptBackStack(ChangeMobileFragment.newInstance(data.ticket), true);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            loadingView.setVisibility(View.GONE);
                                            nextButton.setVisibility(View.VISIBLE);
                                            ToastHelper.showToast(getActivity(), msg);
                                        }
                                    });
                        }
                    });
        }else{
            // A view can have only one parent, so the reused view is detached from its previous
            // container, ending any pending removal transition, before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        return rootView;

    }

    private void disableSendButton(){
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(
                getResources().getColor(ResourceHelper.ColorRes.globalGray20));
    }

    private void enableSendButton(){
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(
                getResources().getColor((ResourceHelper.ColorRes.loginButtonFont)));
        // Also replaces any leftover countdown text with the send-captcha label.
        sendCodeButton.setText(getString(ResourceHelper.StringRes.loginButtonCaptcha));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is kept and shown again on return, so its timer runs on until the screen is
        // destroyed. lastSendTime is kept, so the next screen resumes the cooldown.
        if(countdownTimer != null){
            countdownTimer.cancel();
        }
    }

}
