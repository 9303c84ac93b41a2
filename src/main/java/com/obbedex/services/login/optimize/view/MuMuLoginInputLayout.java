/*
 * Builds and drives one login form whose two text fields take on a role chosen by the setter last
 * called: SMS-code login (setSmsCodeType, type 1), password login (setPswCodeType, type 2), or
 * phone binding (setWechatBindPhoneCodeType, types 7 and 8). The shared loginType field decides
 * what the main button does, and from there the input is checked, the protocol checkbox is forced
 * on and the request is handed to the LoginBasePresenter set through show or setLoginPageView.
 * Text watchers keep the button enabled only while both fields hold text, and typing clears any
 * error shown. The presenter reports back through setLoading, setErrorTip and showError. show must
 * run before keyboard Enter or IME actions can trigger the button, and hide switches that off
 * again.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UiCallback;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.LoginBasePresenter;
import com.obbedex.services.external.hex.TextWatcherAdapter;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.ToastUtils;

public class MuMuLoginInputLayout extends RelativeLayout {

    private MuMuEditTextLayout2 accountLayout = null;
    private MuMuEditTextLayout2 passwordLayout = null;
    private View errorTipLayout = null;
    private TextView errorTip = null;
    private TextView forgetPswView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private View optionLayout = null;
    private MuMuSdkLoginOptionTv loginOption = null;
    private View optionSplit = null;
    private MuMuSdkLoginOptionTv loginOption2 = null;

    private CheckBox protocolCheckBox = null;
    private EditText accountInput = null;
    private EditText passwordInput = null;
    private MuMuCaptchaButton2 captchaButton = null;
    private MuMuLoadingButton loginButton = null;

    /**
     * Selects the main button's action: 1 runs SMS-code login, 2 runs password login, 7 and 8 run
     * phone binding, and any other value, including the default 0, does nothing but hide the
     * keyboard.
     */
    private int loginType = 0;
    /**
     * The presenter receives every request from this form; it is assignable to Fragment, which
     * onBindPhoneClick uses to read its arguments.
     */
    private LoginBasePresenter loginPageView = null;
    private ForgetPswListener forgetPswListener = null;
    /**
     * True between show and hide; while false, neither the IME action nor Enter key handling will
     * press the main button.
     */
    private boolean inLoginPage = false;
    /**
     * Counts the showError calls since the last show, which resets it to 0; in password mode the
     * forgot-password link appears from the second error on.
     */
    private int errorCount = 0;

    /**
     * Each constructor inflates the form straight away, so the child view fields are set once
     * construction ends, unless inflation failed and initViews logged the exception.
     */
    public MuMuLoginInputLayout(Context context) {
        super(context);
        initViews();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns null rather than throwing when resources are unavailable or the id lookup fails, so
     * the toast callers may receive null text.
     */
    private String getStringSafe(int resId) {
        try {
            Resources resources = getResources();
            if (resources != null) {
                return resources.getString(resId);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Inflates the layout into this view, caches its children, applies scaled sizes, then wires
     * the text watchers and click listeners; the inner EditTexts and buttons come from inside
     * their wrapper layouts, so a missing wrapper leaves them null.
     */
    private void inflateViews(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a root and attachToRoot true, inflate returns the root itself, so the findViewById
        // calls below search this whole view tree.
        View view = inflater.inflate(R.layout.mumu_sdk_login_input_layout, this, true);
        if (view == null) {
            return;
        }

        accountLayout = (MuMuEditTextLayout2) view.findViewById(R.id.mumu_sdk_edittext_layout_1);
        passwordLayout = (MuMuEditTextLayout2) view.findViewById(R.id.mumu_sdk_edittext_layout_2);
        errorTipLayout = view.findViewById(R.id.mumu_sdk_error_tip_layout);
        errorTip = (TextView) view.findViewById(R.id.mumu_sdk_error_tip);
        forgetPswView = (TextView) view.findViewById(R.id.mumu_sdk_forget_psw);
        buttonLayout = (MuMuLoadingButtonLayout2) view.findViewById(R.id.mumu_sdk_input_button_layout);
        protocolView = (ProtocolCheckBoxView2) view.findViewById(R.id.mumu_sdk_login_protocol_view);
        optionLayout = view.findViewById(R.id.mumu_sdk_login_option_layout);
        loginOption = (MuMuSdkLoginOptionTv) view.findViewById(R.id.mumu_sdk_login_option);
        optionSplit = view.findViewById(R.id.mumu_sdk_login_option_spilt);
        loginOption2 = (MuMuSdkLoginOptionTv) view.findViewById(R.id.mumu_sdk_login_option2);

        if (protocolView != null) {
            protocolCheckBox = (CheckBox) protocolView.findViewById(R.id.mumu_sdk_protocol_check_box);
        }
        // Both edit layouts hold a child with the same id, so each field has to be looked up
        // inside its own wrapper; a search from the root would find the same EditText twice.
        if (accountLayout != null) {
            accountInput = (EditText) accountLayout.findViewById(R.id.mumu_sdk_input_edittext);
        }
        if (passwordLayout != null) {
            passwordInput = (EditText) passwordLayout.findViewById(R.id.mumu_sdk_input_edittext);
            captchaButton = (MuMuCaptchaButton2) passwordLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
        }
        if (buttonLayout != null) {
            loginButton = (MuMuLoadingButton) buttonLayout.findViewById(R.id.mumu_sdk_input_button);
        }

        // Sizes are applied once, right after the views are found and before any listener can
        // fire.
        applyLayoutParams();

        if (accountInput != null) {
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            // Every change to the account text refreshes its clear control and re-evaluates the
            // button, which also clears any visible error tip.
            accountInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    accountLayout.updateClearVisibility();
                    updateLoginButtonState();
                }
            });
        }

        if (passwordInput != null) {
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // Password changes also tell the presenter whether the field is now empty, before the
            // clear control and button state update.
            passwordInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    notifyPasswordChanged();
                    passwordLayout.updateClearVisibility();
                    updateLoginButtonState();
                }
            });
        }

        // Passes the account text as typed, which may be empty, to the listener registered by
        // setPswCodeType; with no listener set the click does nothing.
        ViewUtils.setClickListener(forgetPswView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                if (forgetPswListener != null) {
                    forgetPswListener.onForgetPsw(accountInput.getText().toString());
                }
            }
        });

        // The captcha button is given the account field, which the SMS-code request reads the
        // phone number from.
        if (captchaButton != null) {
            captchaButton.bindEditText(accountInput);
        }

        // The button starts with the placeholder text from resources; only
        // setWechatBindPhoneCodeType replaces it.
        if (loginButton != null) {
            loginButton.setText(R.string.mumu_sdk_login_button_space);
            ViewUtils.setClickListener(loginButton, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    switch (loginType) {
                        case 1:
                            onCaptchaLoginClick();
                            break;
                        case 2:
                            onPasswordLoginClick();
                            break;
                        case 7:
                        case 8:
                            onBindPhoneClick();
                            break;
                        default:
                            break;
                    }
                    // The keyboard is hidden after every click, including clicks that fail
                    // validation or match no login type.
                    ViewUtils.hideSoftKeyboard(loginButton);
                }
            });
        }
    }

    /**
     * Any exception during inflation is logged and swallowed, so the view still builds but with
     * null fields; that is why nearly every method checks its views for null first.
     */
    private void initViews() {
        try {
            inflateViews(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A missing checkbox counts as unchecked, so both login paths then go through the protocol
     * dialog.
     */
    private boolean isProtocolChecked() {
        if (protocolCheckBox == null) {
            return false;
        }
        return protocolCheckBox.isChecked();
    }

    /**
     * Called before every request so the box always shows checked once a login or bind has been
     * sent, including after the dialog's confirm.
     */
    private void ensureProtocolChecked() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            protocolCheckBox.setChecked(true);
        }
    }

    /**
     * Does nothing unless the tip is visible; it then hides and empties the tip and puts the
     * normal background back on both fields, undoing what setErrorTip and showError set.
     */
    void clearErrorTip() {
        if (errorTip == null) {
            return;
        }
        if (errorTip.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewVisibility(errorTip, View.GONE);
            errorTip.setText(null);
            if (accountInput != null) {
                accountInput.setBackgroundResource(R.drawable.mumu_sdk_input_background);
            }
            if (passwordInput != null) {
                passwordInput.setBackgroundResource(R.drawable.mumu_sdk_input_background);
            }
        }
    }

    /**
     * Clears any error first, so every keystroke removes a stale error, then enables the button
     * only when both fields are non-empty; for example, account "abc" with an empty password
     * leaves it disabled.
     */
    private void updateLoginButtonState() {
        clearErrorTip();
        if (loginButton == null || accountInput == null || passwordInput == null) {
            return;
        }
        boolean enabled = !TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty(passwordInput.getText());
        loginButton.setEnabled(enabled);
    }

    /**
     * Reports only whether the password field is empty, not its text.
     */
    private void notifyPasswordChanged() {
        if (passwordInput == null) {
            return;
        }
        boolean hasPassword = !TextUtils.isEmpty(passwordInput.getText());
        LoginBasePresenter pageView = loginPageView;
        if (pageView != null) {
            pageView.onPasswordInputChanged(hasPassword);
        }
    }

    /**
     * Returns true, consuming the action, only when the form is showing, the action is
     * IME_ACTION_DONE or the event is an Enter or numpad Enter key, and the button is not already
     * loading; a loading button swallows nothing so the IME keeps its default.
     */
    private boolean handleEditorAction(int actionId, KeyEvent event) {
        if (loginButton == null) {
            return false;
        }
        if (!inLoginPage) {
            return false;
        }
        try {
            boolean pressed = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                pressed = true;
            } else if (event != null) {
                int keyCode = event.getKeyCode();
                pressed = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
            }
            if (pressed && !loginButton.isLoading()) {
                loginButton.performClick();
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * The page's host callback, or null before a presenter has been set.
     */
    private UiCallback getLoginPageCallback() {
        LoginBasePresenter pageView = loginPageView;
        if (pageView != null) {
            return pageView.getActivityHost();
        }
        return null;
    }

    /**
     * Shows the button's loading state before the request; it stays on until the presenter calls
     * setLoading(false), showError or show. The third argument is true when reached through the
     * protocol dialog's confirm and false when the box was already checked.
     */
    private void loginDirect(final String account, final String password, boolean syncPhone) {
        ensureProtocolChecked();
        setLoading(true);
        LoginBasePresenter pageView = loginPageView;
        if (pageView != null) {
            pageView.loginByPassword(account, password, syncPhone);
        }
    }

    /**
     * Forwards its three strings in order to bindPhone; onBindPhoneClick passes the ticket first,
     * then the phone and the code.
     */
    private void performLogin(final String account, final String secondInput, final String extra) {
        ensureProtocolChecked();
        setLoading(true);
        LoginBasePresenter pageView = loginPageView;
        if (pageView != null) {
            pageView.bindPhone(account, secondInput, extra);
        }
    }

    /**
     * Same sequence as loginDirect, with the last argument again true only when the protocol
     * dialog was confirmed.
     */
    private void loginByCaptcha(final String phone, final String smsCode, boolean protocolConfirmed) {
        ensureProtocolChecked();
        setLoading(true);
        LoginBasePresenter pageView = loginPageView;
        if (pageView != null) {
            pageView.loginBySmsCode(phone, smsCode, protocolConfirmed);
        }
    }

    /**
     * Reads the ticket from the page's fragment arguments, which may be null, and blocks the
     * request with a toast when the phone or the code is empty.
     */
    private void onBindPhoneClick() {
        Fragment pageView = loginPageView;
        if (pageView == null || accountInput == null || passwordInput == null) {
            return;
        }
        Bundle args = pageView.getArguments();
        String ticket = args != null ? args.getString("ticket") : null;
        String phone = null;
        if (accountInput.getText() != null) {
            phone = accountInput.getText().toString();
        }
        String code = null;
        if (passwordInput.getText() != null) {
            code = passwordInput.getText().toString();
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        loginPageView.showStatusText("绑定手机号");
        performLogin(ticket, phone, code);
    }

    /**
     * Validates that both fields are non-empty, posts a status text to the page, then either logs
     * in at once or, if the protocol box is unchecked, shows the protocol dialog and logs in only
     * on confirm.
     */
    private void onPasswordLoginClick() {
        if (accountInput == null || passwordInput == null) {
            return;
        }
        String account = null;
        if (accountInput.getText() != null) {
            account = accountInput.getText().toString();
        }
        String password = null;
        if (passwordInput.getText() != null) {
            password = passwordInput.getText().toString();
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_password_null));
            return;
        }
        if (loginPageView != null) {
            loginPageView.showStatusText("登录按钮");
        }
        // The values are copied into final locals because the anonymous confirm listener can only
        // capture effectively final variables; on cancel nothing is sent and the button never
        // enters loading.
        if (!isProtocolChecked()) {
            final String accountCopy = account;
            final String passwordCopy = password;
            ProtocolTipDialog.create(getContext(), getLoginPageCallback(), new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ensureProtocolChecked();
                    loginDirect(accountCopy, passwordCopy, true);
                }
            });
            return;
        }
        loginDirect(account, password, false);
    }

    /**
     * Mirrors onPasswordLoginClick for SMS-code login, except that an empty second field shows the
     * captcha-specific message.
     */
    private void onCaptchaLoginClick() {
        if (accountInput == null || passwordInput == null) {
            return;
        }
        String phone = null;
        if (accountInput.getText() != null) {
            phone = accountInput.getText().toString();
        }
        String smsCode = null;
        if (passwordInput.getText() != null) {
            smsCode = passwordInput.getText().toString();
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showPlainMessage(getStringSafe(R.string.mumu_sdk_login_error_captcha_null));
            return;
        }
        if (loginPageView != null) {
            loginPageView.showStatusText("登录按钮");
        }
        if (!isProtocolChecked()) {
            final String phoneCopy = phone;
            final String codeCopy = smsCode;
            ProtocolTipDialog.create(getContext(), getLoginPageCallback(), new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ensureProtocolChecked();
                    loginByCaptcha(phoneCopy, codeCopy, true);
                }
            });
            return;
        }
        loginByCaptcha(phone, smsCode, false);
    }

    /**
     * Re-initialises the account field with the page callback and collapses its dropdown, but only
     * in the two login modes; bind modes 7 and 8 are left alone.
     */
    private void restoreCaptchaState() {
        if (accountLayout == null) {
            return;
        }
        if (loginType == 1 || loginType == 2) {
            UiCallback callback = getLoginPageCallback();
            accountLayout.init(callback, loginType);
            accountLayout.setDropdownExpanded(false);
        }
    }

    /**
     * All sizes are passed through UiScale.scaleDimen, so the layout follows the same scale.
     * Margins are changed only when the parent supplies MarginLayoutParams. Otherwise only the
     * size from resizeView applies.
     */
    private void applyLayoutParams() {
        int topEdge = UiScale.scaleDimen(4);
        int topOffset11 = UiScale.scaleDimen(11);
        int topOffset16 = UiScale.scaleDimen(16);
        int topOffset20 = UiScale.scaleDimen(20);
        int minHeight24 = UiScale.scaleDimen(24);
        int minHeight30 = UiScale.scaleDimen(30);
        int minHeight32 = UiScale.scaleDimen(32);
        int height34 = UiScale.scaleDimen(34);
        int height36 = UiScale.scaleDimen(36);
        int topOffset37 = UiScale.scaleDimen(37);
        int topOffset46 = UiScale.scaleDimen(46);
        int width340 = UiScale.scaleDimen(340);

        if (accountLayout != null) {
            ViewGroup.LayoutParams params = ViewUtils.resizeView(accountLayout, width340, height36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = topOffset46;
                accountLayout.setLayoutParams(params);
            }
        }
        if (passwordLayout != null) {
            ViewGroup.LayoutParams params = ViewUtils.resizeView(passwordLayout, width340, height36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = topOffset20;
                passwordLayout.setLayoutParams(params);
            }
        }
        if (errorTipLayout != null) {
            ViewGroup.LayoutParams layoutParams = errorTipLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // For the error tip only the width is changed, and only when the params are margin
                // params; no margin is touched.
                layoutParams.width = width340;
                errorTipLayout.setLayoutParams(layoutParams);
            }
        }
        if (errorTip != null) {
            errorTip.setMinHeight(minHeight30);
            errorTip.setPadding(0, topEdge, 0, topEdge);
            UiScale.setScaledTextSize(errorTip, 14);
        }
        if (forgetPswView != null) {
            forgetPswView.setMinHeight(minHeight32);
            forgetPswView.setPadding(0, topEdge, 0, topEdge);
            UiScale.setScaledTextSize(forgetPswView, 16);
        }
        if (protocolView != null) {
            ViewGroup.LayoutParams params = ViewUtils.resizeView(protocolView, width340, height34);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = topOffset37;
                protocolView.setLayoutParams(params);
            }
        }
        if (buttonLayout != null) {
            ViewGroup.LayoutParams params = ViewUtils.resizeView(buttonLayout, width340, height36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = topOffset11;
                buttonLayout.setLayoutParams(params);
            }
        }
        if (optionLayout != null) {
            ViewGroup.LayoutParams layoutParams = optionLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topOffset16;
                optionLayout.setLayoutParams(layoutParams);
            }
        }
        if (loginOption != null) {
            loginOption.setMinHeight(minHeight24);
            UiScale.setScaledTextSize(loginOption, 16);
        }
        if (optionSplit != null) {
            ViewGroup.LayoutParams layoutParams = optionSplit.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(topOffset16);
                optionSplit.setLayoutParams(layoutParams);
            }
        }
        if (loginOption2 != null) {
            ViewGroup.LayoutParams layoutParams = loginOption2.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(topOffset16);
                loginOption2.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Asks the presenter to send an SMS code to the current account text, with mode "login" for
     * types 1, 7 and 8 and an empty mode otherwise, then moves focus to the code field and checks
     * the protocol box.
     */
    public void refreshInput() {
        String modeId = "";
        if (loginType == 1 || loginType == 7 || loginType == 8) {
            modeId = "login";
        }
        if (accountInput != null && loginPageView != null) {
            String account = null;
            if (accountInput.getText() != null) {
                account = accountInput.getText().toString();
            }
            loginPageView.sendSmsCode(account, modeId);
        }
        if (passwordInput != null) {
            // Focus is posted so it runs on a later pass of the UI thread's message queue rather
            // than inside the current call.
            passwordInput.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        passwordInput.requestFocus();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        ensureProtocolChecked();
    }

    /**
     * A title id of -1 means keep the current text. The first option shows when it has a title or
     * a listener, the second only when it has a listener, and the divider follows the second; for
     * example (-1, -1, null, listener) hides the first option and shows the divider and second
     * one.
     */
    public void setOptions(int titleId1, int titleId2, MuMuSdkLoginOptionTv.OptionClickListener listener1, MuMuSdkLoginOptionTv.OptionClickListener listener2) {
        boolean show1 = titleId1 != -1 || listener1 != null;
        boolean show2 = listener2 != null;
        ViewUtils.setViewVisibility(loginOption, show1 ? View.VISIBLE : View.GONE);
        if (loginOption != null) {
            if (titleId1 != -1) {
                loginOption.setText(titleId1);
            }
            // The first argument is true only when the second option is hidden.
            loginOption.setArrowListener(!show2, listener1);
        }
        ViewUtils.setViewVisibility(optionSplit, show2 ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(loginOption2, show2 ? View.VISIBLE : View.GONE);
        if (loginOption2 != null) {
            if (titleId2 != -1) {
                loginOption2.setText(titleId2);
            }
            loginOption2.setArrowListener(false, listener2);
        }
    }

    /**
     * With shouldClear true the tip is cleared. Otherwise the captcha countdown is reset, and the
     * error is shown with the red password background only when the text is non-empty; an empty
     * text still resets the captcha but ends up clearing.
     */
    public void setErrorTip(boolean shouldClear, String text) {
        if (!shouldClear && captchaButton != null) {
            captchaButton.resetCaptcha();
        }
        boolean showError = false;
        if (!shouldClear && !TextUtils.isEmpty(text)) {
            showError = true;
        }
        if (showError) {
            ViewUtils.setViewVisibility(errorTip, View.VISIBLE);
            if (errorTip != null) {
                errorTip.setText(text);
            }
            if (passwordInput != null) {
                passwordInput.setBackgroundResource(R.drawable.mumu_sdk_input_bg_error);
            }
        } else {
            clearErrorTip();
        }
    }

    /**
     * Exceptions from the button are logged, so callers can toggle loading without guarding.
     */
    public void setLoading(boolean loading) {
        if (loginButton == null) {
            return;
        }
        try {
            if (loading) {
                loginButton.showLoading();
            } else {
                loginButton.hideLoading();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The checkbox starts from the host callback's visible flag, and later changes write back to
     * that flag, so the two stay in step; checking the box also posts a status text through the
     * presenter passed here.
     */
    public void setLoginPageView(final LoginBasePresenter pageView) {
        loginPageView = pageView;
        if (protocolCheckBox != null) {
            UiCallback callback = getLoginPageCallback();
            if (callback != null) {
                protocolCheckBox.setChecked(callback.isVisible());
            }
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UiCallback callback = getLoginPageCallback();
                    if (callback != null) {
                        callback.setVisible(isChecked);
                    }
                    if (isChecked) {
                        pageView.showStatusText("勾选隐私协议");
                    }
                }
            });
        }
    }

    /**
     * loginType is set before setLoginPageType so the account layout receives 1; clearing both
     * fields fires the text watchers, which disables the button and clears any error tip.
     */
    public void setSmsCodeType(CaptchaCountdown.CountdownCallback sendType) {
        UiCallback callback;
        loginType = 1;
        if (accountLayout != null) {
            accountLayout.setPhoneNumberMode();
            accountLayout.setLoginPageType(loginType);
        }
        if (passwordLayout != null) {
            passwordLayout.setCaptchaMode();
        }
        if (accountInput != null) {
            accountInput.setHint(R.string.mumu_user_center_input_phone);
            accountInput.setText(null);
        }
        if (passwordInput != null) {
            passwordInput.setHint(R.string.mumu_sdk_login_captcha_hint);
            passwordInput.setText(null);
        }
        if (captchaButton != null) {
            callback = getLoginPageCallback();
            captchaButton.setCallbacks(this, callback, sendType);
        }
    }

    /**
     * Switches to password login; the listener given here is the one the forgot-password link
     * calls.
     */
    public void setPswCodeType(ForgetPswListener listener) {
        forgetPswListener = listener;
        loginType = 2;
        if (accountLayout != null) {
            accountLayout.setMaxLengthMode();
            accountLayout.setLoginPageType(loginType);
        }
        if (passwordLayout != null) {
            passwordLayout.setPasswordMode();
        }
        if (accountInput != null) {
            accountInput.setHint(R.string.mumu_sdk_input_mobile_or_id);
            accountInput.setText(null);
        }
        if (passwordInput != null) {
            passwordInput.setHint(R.string.mumu_sdk_login_password_hint);
            passwordInput.setText(null);
        }
    }

    /**
     * stepType becomes loginType unchanged, so only 7 and 8 make the button run the bind flow.
     * INVISIBLE hides the protocol view but keeps its space, and the captcha button gets no
     * countdown callback.
     */
    public void setWechatBindPhoneCodeType(int stepType) {
        loginType = stepType;
        if (accountLayout != null) {
            accountLayout.setPhoneNumberMode();
            accountLayout.setLoginPageType(loginType);
        }
        if (passwordLayout != null) {
            passwordLayout.setCaptchaMode();
        }
        if (accountInput != null) {
            accountInput.setHint(R.string.mumu_user_center_input_phone);
            accountInput.setText(null);
        }
        if (passwordInput != null) {
            passwordInput.setHint(R.string.mumu_sdk_login_captcha_hint);
            passwordInput.setText(null);
        }
        ViewUtils.setViewVisibility(protocolView, View.INVISIBLE);
        UiCallback callback = getLoginPageCallback();
        if (captchaButton != null) {
            captchaButton.setCallbacks(this, callback, null);
        }
        if (loginButton != null) {
            loginButton.setText(R.string.mumu_sdk_user_center_bind);
        }
        if (loginOption != null) {
            loginOption.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Resets the form for display: marks it as showing, zeroes the error count, attaches the
     * presenter, clears the password, and restores button, clear-control, password-visibility,
     * captcha and error state before re-initialising the account field.
     */
    public void show(LoginBasePresenter pageView) {
        inLoginPage = true;
        errorCount = 0;
        setLoginPageView(pageView);
        if (accountInput != null) {
            accountInput.post(new Runnable() {
                @Override
                public void run() {
                    // Focus is posted so it is requested once queued UI work has run.
                    accountInput.requestFocus();
                }
            });
        }
        if (passwordInput != null) {
            passwordInput.setText(null);
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleEditorAction(actionId, event);
                }
            });
        }
        setLoading(false);
        if (accountLayout != null) {
            accountLayout.updateClearVisibility();
        }
        if (passwordLayout != null) {
            passwordLayout.setPasswordVisible(false);
            passwordLayout.updateClearVisibility();
        }
        if (captchaButton != null) {
            captchaButton.resetCaptcha();
        }
        updateLoginButtonState();
        // Clearing the password above already runs the watchers, but this explicit clear also
        // covers a tip left when the password was already empty.
        setErrorTip(true, null);
        restoreCaptchaState();
    }

    /**
     * Detaching the editor action listener stops the IME Done action from pressing the button
     * while the form is hidden.
     */
    public void hide() {
        inLoginPage = false;
        if (passwordInput != null) {
            passwordInput.setOnEditorActionListener(null);
        }
    }

    public void showError(String error) {
        errorCount = errorCount + 1;
        setLoading(false);
        // Messages too long for the inline tip are shown in a dialog instead
        int maxLength = loginType == 2 ? 17 : 22;
        if (errorTip != null) {
            // The limit counts characters: in password mode a 20-character error goes to the
            // dialog and leaves the tip empty, while in other modes it fits under 22 and is shown
            // inline; a null error empties the tip.
            if (error == null || error.length() <= maxLength) {
                errorTip.setText(error);
            } else {
                errorTip.setText(null);
                ProtocolTipDialog.show(getContext(), 344, error, new ProtocolTipDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, null, null, null, null, -1, -1);
            }
        }
        ViewUtils.setViewVisibility(errorTip, View.VISIBLE);
        if (passwordInput != null) {
            passwordInput.setBackgroundResource(R.drawable.mumu_sdk_input_bg_error);
        }
        // Only password login also marks the account field red, and only there does a second error
        // since show reveal the forgot-password link.
        if (loginType == 2) {
            if (accountInput != null) {
                accountInput.setBackgroundResource(R.drawable.mumu_sdk_input_bg_error);
            }
            if (errorCount > 1) {
                ViewUtils.setViewVisibility(forgetPswView, View.VISIBLE);
            }
        }
    }

    /**
     * Null or empty input leaves the field untouched; otherwise the text is set and the cursor
     * moved to its end.
     */
    public void fillAccount(String account) {
        if (accountInput == null) {
            return;
        }
        if (!TextUtils.isEmpty(account)) {
            try {
                accountInput.setText(account);
                accountInput.setSelection(account.length());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Watches Enter, numpad Enter and Tab without consuming them: the event always reaches super,
     * so normal focus movement and editing still happen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return super.dispatchKeyEvent(event);
        }
        if (accountInput == null || passwordInput == null || loginButton == null) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        boolean isEnterKey = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_TAB) {
            isEnterKey = true;
        }
        if (!isEnterKey) {
            return super.dispatchKeyEvent(event);
        }
        // On key down with the account field focused and the captcha button visible and enabled,
        // the captcha button's click handler runs, so Enter or Tab on the phone field triggers it.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && inLoginPage
                && accountInput.isFocused()
                && !passwordInput.isFocused()
                && captchaButton != null
                && captchaButton.getVisibility() == View.VISIBLE
                && captchaButton.isEnabled()) {
            captchaButton.onCaptchaClick();
        }
        // Key up counts only when neither field has focus, for example after focus has moved to
        // the button; Tab passes this check but never clicks, because the inner test accepts only
        // Enter keys.
        if (event.getAction() == KeyEvent.ACTION_UP
                && inLoginPage
                && !accountInput.isFocused()
                && !passwordInput.isFocused()
                && loginButton.isEnabled()) {
            try {
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        && !loginButton.isLoading()
                        && loginButton.isEnabled()) {
                    loginButton.performClick();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives the account field's text when the forgot-password link is clicked.
     */
    public interface ForgetPswListener {
        void onForgetPsw(String account);
    }
}
