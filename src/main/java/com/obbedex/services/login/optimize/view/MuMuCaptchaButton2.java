/*
 * Captcha send button that runs a countdown tied to one bound input. bindEditText stores the
 * EditText, sets the enabled state from its current text and watches edits. setCallbacks supplies
 * three things: the login layout that must be present for sending, an optional UiCallback gate,
 * and a callback relayed when the countdown finishes. A click goes through onCaptchaClick, which
 * either starts the countdown at once or, when the gate reports not visible, shows a
 * ProtocolTipDialog whose confirm starts it. The countdownTimer field is shared by the click,
 * text-watcher, reset and detach paths.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UiCallback;
import com.obbedex.services.view.ProtocolTipDialog;

/**
 * 验证码按钮（倒计时）
 */
public class MuMuCaptchaButton2 extends TextView {
    private EditText editText;
    /**
     * Null until the first successful startCountdown; each later start replaces it with a new
     * instance, and every reader checks for null first.
     */
    private CaptchaCountdown countdownTimer;
    private MuMuLoginInputLayout loginInputLayout;
    private UiCallback captchaGate;
    private CaptchaCountdown.CountdownCallback captchaCallback;

    public MuMuCaptchaButton2(Context context) {
        this(context, null);
    }

    public MuMuCaptchaButton2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuCaptchaButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(R.string.mumu_sdk_login_button_captcha);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptchaClick();
            }
        });
    }

    /**
     * The flag passed in is true when the input is empty. While a countdown runs, the flag is
     * handed to the timer through setPending; with an idle timer the label is reset to the captcha
     * text instead. Before any countdown has been created, nothing happens.
     */
    private void updateTimerState(boolean enabled) {
        if (countdownTimer != null) {
            if (countdownTimer.isCounting()) {
                countdownTimer.setPending(enabled);
            } else {
                setText(R.string.mumu_sdk_login_button_captcha);
            }
        }
    }

    /**
     * With no gate set, the countdown starts directly. With a gate whose isVisible returns false,
     * the dialog is shown and the countdown starts only from its confirm listener.
     */
    void onCaptchaClick() {
        boolean canClick = true;
        if (captchaGate != null) {
            canClick = captchaGate.isVisible();
        }
        if (canClick) {
            startCountdown();
        } else {
            ProtocolTipDialog.create(getContext(), captchaGate, new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    startCountdown();
                }
            });
        }
    }

    /**
     * Does nothing when no EditText is bound, when the input is empty, or when setCallbacks has
     * not supplied a login layout. Otherwise the login layout sends the code and a new timer
     * replaces any earlier one.
     */
    private void startCountdown() {
        if (editText == null) {
            return;
        }
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) && loginInputLayout != null) {
            loginInputLayout.clearErrorTip();
            loginInputLayout.refreshInput();
            // The button is disabled before the timer starts, so further taps are ignored by the
            // view and the text watcher leaves the enabled state alone until counting stops.
            setEnabledAndColor(false);
            // The timer is given 60000, 1000 and this button. Its finish is relayed to the
            // captchaCallback from setCallbacks, so with no callback set the finish is silent.
            countdownTimer = new CaptchaCountdown(60000L, 1000L, this, new CaptchaCountdown.CountdownCallback() {
                @Override
                public void onFinished() {
                    if (captchaCallback != null) {
                        captchaCallback.onFinished();
                    }
                }
            });
            countdownTimer.startCountdown();
        }
    }

    // 绑定EditText，监听输入框变化
    public void bindEditText(EditText editText) {
        this.editText = editText;
        Editable editable = editText.getText();
        // The enabled state comes from text already present, so a prefilled input makes the button
        // usable before any edit.
        setEnabledAndColor(!TextUtils.isEmpty(editable));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // After the enabled check, updateTimerState gets true when the field became empty; for
            // example, deleting the last character during a countdown passes true to setPending.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 验证码倒计时时，不修改按钮状态；非倒计时时，设置按钮状态
                if (countdownTimer == null || !countdownTimer.isCounting()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
                // 根据输入框内容通知倒计时，修改剩余时间显示
                updateTimerState(TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setCallbacks(MuMuLoginInputLayout loginInputLayout, UiCallback captchaGate,
                             CaptchaCountdown.CountdownCallback captchaCallback) {
        this.loginInputLayout = loginInputLayout;
        this.captchaGate = captchaGate;
        this.captchaCallback = captchaCallback;
    }

    /**
     * Resets any timer, restores the captcha label and re-enables only if the bound input has
     * text; with no EditText bound, the enabled state is left as it was.
     */
    public void resetCaptcha() {
        if (countdownTimer != null) {
            countdownTimer.reset();
        }
        setText(R.string.mumu_sdk_login_button_captcha);
        if (editText != null) {
            Editable text = editText.getText();
            boolean hasText = false;
            if (text != null) {
                hasText = text.length() > 0;
            }
            setEnabledAndColor(hasText);
        }
    }

    /**
     * A timer that outlives the view is reset here, whether or not it is counting.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            countdownTimer.reset();
        }
    }

    /**
     * The single place where the click, text-watcher and reset paths set the enabled flag.
     */
    public void setEnabledAndColor(boolean enabled) {
        this.setEnabled(enabled);
    }


}
