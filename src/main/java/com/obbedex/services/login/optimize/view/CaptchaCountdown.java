/*
 * Runs a resend countdown on a TextView. startCountdown starts a CountDownTimer whose ticks write
 * the remaining whole seconds into the target through a format string. onFinish then re-enables
 * the target with a resend label and notifies the callback. If setPending is called while
 * counting, the finish instead shows the initial label, may keep the target disabled and skips the
 * callback. reset cancels the timer and clears every flag.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {

    private final CountDownTimer timer;

    private final CountdownCallback callback;

    /**
     * Set by startCountdown and cleared by onFinish or reset. setPending is ignored while it is
     * false.
     */
    private boolean counting = false;

    private boolean pendingResend = false;
    private boolean keepDisabled = false;

    public CaptchaCountdown(long millisInFuture, long countdownInterval, final TextView target,final CountdownCallback callback) {
        this.callback = callback;
        timer = new CountDownTimer(millisInFuture, countdownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (target != null) {
                    // Integer division truncates: 4,999 ms left shows as 4.
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    Context context = target.getContext();
                    if (context != null) {
                        target.setText(
                                String.format(context.getString(R.string.mumu_sdk_resend_countdown), seconds)
                        );
                    }
                }
            }

            @Override
            public void onFinish() {
                counting = false;
                if (target != null) {
                    // The target stays disabled only when setPending(true) ran during this run;
                    // any other case enables it. For example, pending with keepDisabled false
                    // gives !true || !false = true, so the target is enabled.
                    if(target instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) target).setEnabledAndColor(!pendingResend || !keepDisabled);
                    }else{
                        target.setEnabled(!pendingResend || !keepDisabled);
                    }

                    // The callback runs only on a normal finish, not when a pending state swapped
                    // the label.
                    if (pendingResend) {
                        target.setText(R.string.mumu_sdk_login_button_captcha);
                    } else {
                        target.setText(R.string.mumu_sdk_login_button_captcha_again);
                        if (CaptchaCountdown.this.callback != null) {
                            CaptchaCountdown.this.callback.onFinished();
                        }
                    }

                    // 确保状态在完成后重置
                    pendingResend = false;
                    keepDisabled = false;
                }
            }

        };
    }

    /**
     * Cancelling stops both further ticks and onFinish, so the target keeps the text of the last
     * tick.
     */
    public void reset() {
        counting = false;
        pendingResend = false;
        keepDisabled = false;
        timer.cancel();
    }

    // 仅在倒计时中生效：结束时恢复初始文案，keepDisabled 为 true 时按钮保持禁用
    public void setPending(boolean keepDisabled) {
        if (counting) {
            pendingResend = true;
            this.keepDisabled = keepDisabled;
        }
    }
    public boolean isCounting() {
        return counting;
    }

    /**
     * Clears any pending state left from an earlier run before starting. It returns itself so
     * construction and start can be chained.
     */
    public CaptchaCountdown startCountdown() {
        pendingResend = false;
        counting = true;
        keepDisabled = false;
        timer.start();
        return this;
    }

    public interface CountdownCallback {
        void onFinished();
    }

}
