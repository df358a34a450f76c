package com.obbedex.services.util;

import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;

/**
 * Wraps a CountDownTimer for the captcha resend button. During the countdown the button shows the
 * seconds left; at the end it is re-enabled or disabled depending on setPendingEnable.
 */
public class CaptchaCountdown {

    private CountDownTimer timer;
    private boolean running = false;
    private int startColor = -1;
    private int disabledColor = -1;
    private boolean countDownEnded = false;
    private boolean pendingEnable = false;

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
                        ((MuMuCaptchaButton) button).setEnabledAndColor(!countDownEnded || !pendingEnable);
                        ((MuMuCaptchaButton) button).setCountDownEnd(!countDownEnded || !pendingEnable);
                    } else {
                        button.setEnabled(!countDownEnded || !pendingEnable);
                        // set the color to default color if it is enabled
                        if (button.isEnabled() && startColor != -1) {
                            button.setTextColor(ResourcesCompat.getColor(button.getResources(), startColor, null));
                        } else if (!button.isEnabled() && disabledColor != -1) {
                            button.setTextColor(ResourcesCompat.getColor(button.getResources(), disabledColor, null));
                        }
                    }

                    // The label becomes the first-send captcha text when setPendingEnable was
                    // called during the run, and the resend text otherwise.
                    if (countDownEnded) {
                        button.setText(ResourceHelper.StringRes.loginButtonCaptcha);
                    } else {
                        button.setText(ResourceHelper.StringRes.loginButtonCaptchaAgain);
                    }
                    // Resets the flags so the next run starts from the default outcome.
                    countDownEnded = false;
                    pendingEnable = false;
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
        countDownEnded = false;
        running = true;
        pendingEnable = false;
        timer.start();

        return this;
    }

    public void cancel() {
        running = false;
        countDownEnded = false;
        pendingEnable = false;
        timer.cancel();
    }

    /**
     * Has an effect only while running. It records that the outcome was decided, and whether the
     * button should stay disabled when the countdown finishes.
     */
    public void setPendingEnable(boolean pendingEnable) {
        if (running) {
            countDownEnded = true;
            this.pendingEnable = pendingEnable;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
