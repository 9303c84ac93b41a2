/*
 * Drives a resend countdown on a TextView: each tick writes the remaining seconds, and on finish
 * the view is re-enabled and relabelled unless a valid resend was recorded during the run. Callers
 * begin a run with start or setColors, may call markSent while it runs, and reset cancels it; the
 * three flags are shared between these methods and the timer callbacks.
 */
package com.obbedex.services.external.hex;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {
    private CountDownTimer timer;
    /**
     * True from start until onFinish or reset; markSent is ignored while this is false.
     */
    private boolean running;
    /**
     * Color resource ids applied on finish to a plain TextView; -1 means the text color is left
     * unchanged.
     */
    private int enabledColor;
    private int disabledColor;
    /**
     * Together with valid, decides the finish state: the view ends disabled only when both are
     * true, that is, when markSent(true) was called during the run.
     */
    private boolean resent;
    private boolean valid;

    public CaptchaCountdown(long startTime, long interval, final TextView view) {
        this.running = false;
        this.enabledColor = -1;
        this.disabledColor = -1;
        this.resent = false;
        this.valid = false;

        timer = new CountDownTimer(startTime, interval) {
            @Override
            public void onFinish() {
                running = false;
                if (view != null) {
                    // A MuMuCaptchaButton gets the same enable decision through its own methods,
                    // so the color ids are used only for plain TextViews.
                    if (view instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) view).setEnabledAndColor(!resent || !valid);
                        ((MuMuCaptchaButton) view).setCountDownEnd(!resent || !valid);
                    } else {
                        view.setEnabled(!resent || !valid);
                        if (view.isEnabled() && enabledColor != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), enabledColor, null));
                        } else if (!view.isEnabled() && disabledColor != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), disabledColor, null));
                        }
                    }

                    // Picks between the two captcha button strings by resent, then clears both
                    // flags so the next run starts from a clean state.
                    view.setText(resent ? R.string.mumu_sdk_login_button_captcha : R.string.mumu_sdk_login_button_captcha_again);
                    resent = false;
                    valid = false;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (view != null) {
                    // Seconds are floored by integer division, so 59999 ms left shows 59.
                    view.setText(String.format(view.getContext().getString(R.string.mumu_sdk_resend_countdown), String.valueOf(millisUntilFinished / 1000)));
                }
            }
        };
    }

    public CaptchaCountdown setColors(int enabledColor, int disabledColor) {
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
        // Also starts the countdown, so calling it counts as a start.
        return this.start();
    }

    public void reset() {
        this.running = false;
        this.resent = false;
        this.valid = false;
        // CountDownTimer.cancel does not run onFinish, so the view keeps whatever text and enabled
        // state it had at that moment.
        this.timer.cancel();
    }

    public void markSent(boolean valid) {
        if (this.running) {
            this.resent = true;
            this.valid = valid;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public CaptchaCountdown start() {
        this.resent = false;
        this.running = true;
        this.valid = false;
        this.timer.start();
        return this;
    }
}
