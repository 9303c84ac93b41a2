/*
 * Keeps a reference to the EditText found or created after inflation. Every mode setter goes
 * through setMode, which sets the input type, replaces all filters with at most one length cap,
 * and toggles the captcha button. That button is looked up by id on each call rather than stored,
 * so an inflated one and a built one are handled alike.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obbedex.services.R;

/**
 * Input row of the legacy and user-centre pages: an EditText (mumu_sdk_input_edittext) with a
 * captcha button (mumu_sdk_input_sms_btn) over its end. The children come from the layout, or are
 * built here when the layout gives none. The mode setters change what the field accepts; the
 * captcha button shows in captcha mode only.
 */
public class MuMuEditTextLayout extends FrameLayout {

    private EditText editText;

    public MuMuEditTextLayout(Context context) {
        super(context);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.mumu_sdk_input_edittext);
        // The fallback field is single-line and fills the whole frame.
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setId(R.id.mumu_sdk_input_edittext);
            editText.setSingleLine(true);
            addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (findViewById(R.id.mumu_sdk_input_sms_btn) == null) {
            MuMuCaptchaButton button = new MuMuCaptchaButton(getContext());
            button.setId(R.id.mumu_sdk_input_sms_btn);
            button.setVisibility(GONE);
            // A FrameLayout stacks its children, so END | CENTER_VERTICAL lays the button over the
            // trailing end of the field; it starts GONE until captcha mode.
            addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    private void setMode(int inputType, int maxLength, boolean captcha) {
        // Before onFinishInflate there is no field, so a mode set earlier is dropped, not
        // remembered.
        if (editText == null) {
            return;
        }
        editText.setInputType(inputType);
        // setFilters replaces the whole array, so maxLength 0 also removes an earlier cap. Going
        // from captcha mode (6) to account mode lifts the limit.
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        View captchaButton = findViewById(R.id.mumu_sdk_input_sms_btn);
        if (captchaButton != null) {
            // Every mode other than captcha hides the button again, so switching away from captcha
            // leaves no stale button.
            captchaButton.setVisibility(captcha ? VISIBLE : GONE);
        }
    }

    /**
     * Phone number or user id.
     */
    public void setAccountMode() {
        setMode(InputType.TYPE_CLASS_TEXT, 0, false);
    }

    public void setPasswordMode() {
        setMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0, false);
    }

    public void setCaptchaMode() {
        setMode(InputType.TYPE_CLASS_NUMBER, 6, true);
    }

    public void setPhoneNumberMode() {
        setMode(InputType.TYPE_CLASS_PHONE, 11, false);
    }

    /**
     * Six hidden digits, for the pay password.
     */
    public void resetToNumberInput() {
        setMode(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 6, false);
    }
}
