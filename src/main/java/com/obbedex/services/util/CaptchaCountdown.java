package com.obbedex.services.util;

import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;

/**
 * Wraps a CountDownTimer for the captcha resend button. During the countdown the button shows the
 * seconds left; at the end it is re-enabled or disabled depending on onInputChanged.
 */
public class CaptchaCountdown {

    private CountDownTimer timer;
    private boolean running = false;
    private int startColor = -1;
    private int disabledColor = -1;
    private boolean inputChanged = false;
    private boolean inputEmpty = false;

    public CaptchaCountdown(long millisInFuture, long countDownInterval, final TextView button) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    // Integer division truncates the seconds: 59999 ms shows as 59.
                    button.setText(String.format(button.getContext().getString(ResourceHelper.StringRes.resendCountdown), String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (button != null) {
                    // this is captchaButton
                    if (button instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) button).setEnabledAndColor(!inputChanged || !inputEmpty);
                        ((MuMuCaptchaButton) button).setCountDownEnd(!inputChanged || !inputEmpty);
                    } else {
                        button.setEnabled(!inputChanged || !inputEmpty);
                        // set the color to default color if it is enabled
                        if (button.isEnabled() && startColor != -1) {
                            button.setTextColor(ResourcesCompat.getColor(button.getResources(), startColor, null));
                        } else if (!button.isEnabled() && disabledColor != -1) {
                            button.setTextColor(ResourcesCompat.getColor(button.getResources(), disabledColor, null));
                        }
                    }

                    // The label becomes the first-send captcha text when onInputChanged was
                    // called during the run, and the resend text otherwise.
                    if (inputChanged) {
                        button.setText(ResourceHelper.StringRes.loginButtonCaptcha);
                    } else {
                        button.setText(ResourceHelper.StringRes.loginButtonCaptchaAgain);
                    }
                    // Resets the flags so the next run starts from the default outcome.
                    inputChanged = false;
                    inputEmpty = false;
                }
            }
        };
    }

    /**
     * This also starts the timer, so do not call start() again after it.
     */
    public CaptchaCountdown setColors(int startColor, int disabledColor) {
        this.startColor = startColor;
        this.disabledColor = disabledColor;
        return this.start();
    }

    public CaptchaCountdown start() {
        inputChanged = false;
        running = true;
        inputEmpty = false;
        timer.start();

        return this;
    }

    public void cancel() {
        running = false;
        inputChanged = false;
        inputEmpty = false;
        timer.cancel();
    }

    /**
     * Has an effect only while running. It records that the input changed, and whether it is
     * empty, in which case the button stays disabled when the countdown finishes.
     */
    public void onInputChanged(boolean inputEmpty) {
        if (running) {
            inputChanged = true;
            this.inputEmpty = inputEmpty;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
