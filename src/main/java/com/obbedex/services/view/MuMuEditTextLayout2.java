/*
 * Builds a horizontal, vertically centred row: the field, then clear, eye and arrow buttons
 * created in onFinishInflate, then the captcha button. setMode sets the input type, the length cap
 * and which of the captcha and eye buttons show. It also stores passwordMode, which later governs
 * setPasswordVisible and whether init shows the arrow. init loads the accounts from LoginCache,
 * setDropdownExpanded lists them in a SharePopupWindow, and removals there are saved back under
 * the same loginType. onFinishInflate must run first, since only it assigns the button fields the
 * other methods use.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.UiCallback;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.login.optimize.view.MuMuCaptchaButton2;
import com.obbedex.services.login.optimize.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Input row of the login pages: an EditText (mumu_sdk_input_edittext) followed by a clear button,
 * a show-password toggle, a dropdown of the accounts used on this page type, and the captcha
 * button (mumu_sdk_input_sms_btn). The EditText and captcha button come from the layout, or are
 * built here when the layout gives none.
 */
public class MuMuEditTextLayout2 extends LinearLayout {

    private EditText editText;
    private MuMuCaptchaButton2 captchaButton;
    private TextView clearView;
    private TextView eyeView;
    private TextView arrowView;
    private boolean passwordMode = false;
    private boolean passwordVisible = false;
    private int loginType = 0;
    private List<String> accounts = new ArrayList<>();
    private SharePopupWindow popupWindow;

    public MuMuEditTextLayout2(Context context) {
        super(context);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = findViewById(R.id.mumu_sdk_input_edittext);
        if (editText == null) { // sized in the login card's scaled units (UiScale), as the row
            editText = new EditText(getContext());
            editText.setId(R.id.mumu_sdk_input_edittext);
            editText.setSingleLine(true);
            editText.setBackgroundResource(R.drawable.mumu_sdk_input_background);
            editText.setPadding(UiScale.scaleDimen(12), 0, UiScale.scaleDimen(12), 0);
            UiScale.setScaledTextSize(editText, 16);
            addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // This handler only empties the field; clearView's own visibility changes when
        // updateClearVisibility next runs.
        clearView = addButton("\u00d7");
        ViewUtils.setClickListener(clearView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                editText.setText(null);
            }
        });
        eyeView = addButton(null);
        ViewUtils.setClickListener(eyeView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                setPasswordVisible(!passwordVisible);
            }
        });
        arrowView = addButton("\u25be");
        ViewUtils.setClickListener(arrowView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                // Acts as a toggle: it opens when no popup exists yet or the last one is hidden,
                // and closes otherwise.
                setDropdownExpanded(popupWindow == null || !popupWindow.isShowing());
            }
        });
        captchaButton = findViewById(R.id.mumu_sdk_input_sms_btn);
        if (captchaButton == null) {
            captchaButton = new MuMuCaptchaButton2(getContext());
            captchaButton.setId(R.id.mumu_sdk_input_sms_btn);
            captchaButton.setPadding(UiScale.scaleDimen(12), 0, 0, 0);
            UiScale.setScaledTextSize(captchaButton, 16);
            addView(captchaButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The captcha button is hidden even when it comes from the layout; only setCaptchaMode
        // shows it.
        captchaButton.setVisibility(GONE);
    }

    private TextView addButton(String text) {
        TextView view = new TextView(getContext());
        // Each extra button gets 8 scaled units of side padding and 18-unit text, and starts GONE
        // until a mode or init shows it.
        view.setPadding(UiScale.scaleDimen(8), 0, UiScale.scaleDimen(8), 0);
        UiScale.setScaledTextSize(view, 18);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void setMode(int inputType, int maxLength, boolean captcha, boolean password) {
        if (editText == null) {
            return;
        }
        passwordMode = password;
        editText.setInputType(inputType);
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        ViewUtils.setViewVisibility(captchaButton, captcha ? VISIBLE : GONE);
        // The eye toggle exists only in password mode.
        ViewUtils.setViewVisibility(eyeView, password ? VISIBLE : GONE);
        // Rechecked after the captcha button's visibility changes, because clear is suppressed
        // while that button shows.
        updateClearVisibility();
    }

    public void setPhoneNumberMode() {
        setMode(InputType.TYPE_CLASS_PHONE, 11, false, false);
    }

    public void setCaptchaMode() {
        setMode(InputType.TYPE_CLASS_NUMBER, 6, true, false);
    }

    public void setPasswordMode() {
        setMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0, false, true);
        // Password mode always starts hidden, which also sets the eye glyph to the hollow circle.
        setPasswordVisible(false);
    }

    /**
     * Phone number or user id.
     */
    public void setMaxLengthMode() {
        // Free text capped at 32 characters.
        setMode(InputType.TYPE_CLASS_TEXT, 32, false, false);
    }

    public void setLoginPageType(int loginType) {
        // Changes only the key used when removals are saved; unlike init it does not reload the
        // account list.
        this.loginType = loginType;
    }

    /**
     * Shows the password as text or hides it; outside password mode only the state is kept.
     */
    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        if (editText == null || !passwordMode) {
            return;
        }
        // Changing the input type can move the cursor, so the selection end is saved and restored,
        // clamped to the current length.
        int selection = editText.getSelectionEnd();
        // Keeps the text class and swaps only the variation between visible and hidden password.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (selection >= 0) {
            editText.setSelection(Math.min(selection, editText.length()));
        }
        // A filled circle marks the visible state and a hollow one the hidden state.
        eyeView.setText(visible ? "\u25c9" : "\u25cb");
    }

    /**
     * The clear button shows while the field holds text, except next to the captcha button.
     */
    public void updateClearVisibility() {
        if (editText == null) {
            return;
        }
        // In captcha mode with "1234" typed, the captcha button is visible, so clear stays hidden.
        boolean show = !TextUtils.isEmpty(editText.getText()) && captchaButton.getVisibility() != VISIBLE;
        ViewUtils.setViewVisibility(clearView, show ? VISIBLE : GONE);
    }

    /**
     * Loads the accounts saved for this page type (LoginBasePresenter.saveRecentAccount); the
     * dropdown arrow shows when there are any.
     */
    public void init(UiCallback callback, int loginType) {
        this.loginType = loginType;
        List<String> saved = LoginCache.getLoginShareAccounts(getContext(), loginType);
        // A private copy is kept so dropdown removals change only this list until it is saved
        // back; null from the cache becomes an empty list.
        accounts = saved != null ? new ArrayList<>(saved) : new ArrayList<String>();
        // Read once here: a mode set after init does not update the arrow.
        ViewUtils.setViewVisibility(arrowView, accounts.isEmpty() || passwordMode ? GONE : VISIBLE);
    }

    public void setDropdownExpanded(boolean expanded) {
        if (!expanded) {
            // The collapse path resets the arrow glyph even when no popup is showing.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            arrowView.setText("\u25be");
            return;
        }
        // With no accounts nothing opens and the arrow keeps its collapsed glyph.
        if (accounts.isEmpty()) {
            return;
        }
        // A new popup is built on each opening from the current list, so earlier removals are
        // reflected.
        popupWindow = SharePopupWindow.create(getContext(), accounts, new SharePopupWindow.ShareLoginPopupCallback() {
            @Override
            public void onAccountRemoved(String account) {
                // Removes the account from memory, saves the remaining list under the current
                // loginType, and hides the arrow once the last account is gone.
                accounts.remove(account);
                LoginCache.saveLoginShareAccounts(getContext(), loginType, accounts);
                if (accounts.isEmpty()) {
                    ViewUtils.setViewVisibility(arrowView, GONE);
                }
            }

            @Override
            public void onAccountSelected(String account) {
                editText.setText(account);
                // Puts the cursor after the chosen account so typing continues at its end.
                editText.setSelection(editText.length());
            }

            @Override
            public void onDismiss() {
                // However the popup closes, the arrow returns to its collapsed glyph.
                arrowView.setText("\u25be");
            }
        });
        // If create gives null, nothing is shown and the arrow keeps its collapsed glyph.
        if (popupWindow != null) {
            arrowView.setText("\u25b4");
            popupWindow.showBelow(this);
        }
    }
}
