/*
 * Runs the password registration screen. The first onCreateView builds it in createContentView,
 * and later calls detach and reuse the same root. onViewCreated resets the input, links the
 * protocol check box to the host's visible flag and focuses the field. Each edit clears the error
 * and enables submit only for 6 to 32 characters. Submit, by tap or by the keyboard Done or Enter
 * key, checks the text and the protocol, then calls registerQuickWithPassword. Success opens
 * BindPhoneFragment with the ticket and user id; failure shows the message and reports status.
 * Back from the title bar or the system opens SmsLoginFragment.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class PasswordRegisterFragment extends LoginBasePresenter implements BackPressListener2 {

    private View rootView = null;
    private TextView registerTipView = null;
    private MuMuEditTextLayout2 passwordInputLayout = null;
    private EditText passwordEdit = null;
    private TextView errorTipView = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private CheckBox protocolCheckBox = null;
    private MuMuLoadingButtonLayout2 submitButtonLayout = null;
    private MuMuLoadingButton submitButton = null;

    /**
     * Returns null when the inflater or container is null. onCreateView then returns null, and
     * because rootView stays null the next call tries again. The view fields are set here as a
     * side effect.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }
        final View root = inflater.inflate(R.layout.mumu_sdk_psw_register, container, false);
        if (root == null) {
            return null;
        }
        TitleBarView2 titleBarView = (TitleBarView2) root.findViewById(R.id.mumu_sdk_title_bar_view);
        registerTipView = (TextView) root.findViewById(R.id.mumu_sdk_register_tip);
        passwordInputLayout = (MuMuEditTextLayout2) root.findViewById(R.id.mumu_sdk_edittext_layout_2);
        errorTipView = (TextView) root.findViewById(R.id.mumu_sdk_error_tip);
        protocolView = (ProtocolCheckBoxView2) root.findViewById(R.id.mumu_sdk_login_protocol_view);
        submitButtonLayout = (MuMuLoadingButtonLayout2) root.findViewById(R.id.mumu_sdk_input_button_layout);
        if (passwordInputLayout != null) {
            passwordEdit = (EditText) passwordInputLayout.findViewById(R.id.mumu_sdk_input_edittext);
        }
        if (submitButtonLayout != null) {
            submitButton = (MuMuLoadingButton) submitButtonLayout.findViewById(R.id.mumu_sdk_input_button);
        }
        if (protocolView != null) {
            protocolCheckBox = (CheckBox) protocolView.findViewById(R.id.mumu_sdk_protocol_check_box);
        }
        // Must follow the lookups above, because it reads the view fields they assign.
        applyLayoutMargins();
        // Tapping the background hides the soft keyboard of whichever text view has focus.
        ViewUtils.setClickListener(root, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                View child = root.findFocus();
                if ((child instanceof TextView)) {
                    ViewUtils.hideSoftKeyboard((TextView) child);
                }
            }
        });
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.mumu_sdk_psw_register, R.drawable.mumu_sdk_icon_psw_register, -1, -1);
            titleBarView.setCloseClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    final UiCallback activity = getActivityHost();
                    if (activity != null) {
                        activity.onDismiss();
                        showStatusText("关闭按钮");
                    }
                }
            });
            // The close button is hidden when the feature flag says so; its listener stays set.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }
            // The title bar back goes to the same place as the system back in onBackPressed.
            titleBarView.setBackClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    openNextPage();
                }
            });
        }
        EditText editText = this.passwordEdit;
        if (editText != null) {
            // IME_FLAG_NO_EXTRACT_UI | IME_ACTION_DONE
            editText.setImeOptions(268435462);
            passwordEdit.setHint(R.string.mumu_sdk_psw_register_input_hint);
            passwordEdit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if (passwordInputLayout != null) {
                        passwordInputLayout.updateClearVisibility();
                    }
                    // Any edit hides a shown error, so a stale server message never sits next to
                    // new input.
                    showError(null);
                    updateSubmitEnabled();
                }
            });
        }
        Button button = this.submitButton;
        if (button != null) {
            button.setText(R.string.mumu_sdk_sign_up_to_generate_id);
            ViewUtils.setClickListener(submitButton, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    onSubmitClicked();
                    showStatusText("注册并生成ID");
                }
            });
        }
        updateSubmitEnabled();
        return root;
    }

    /**
     * Missing views end the method silently; empty text only shows a toast.
     */
    private void onSubmitClicked() {
        if (passwordEdit == null) {
            return;
        }
        Editable editable = passwordEdit.getText();
        if (editable == null) {
            return;
        }
        final String password = editable.toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_password_null));
            return;
        }
        if (!isProtocolChecked()) {
            // password is captured when the tap happens, so confirming later registers that text
            // even if the field changed.
            ProtocolTipDialog.create(getContext(), getActivityHost(), new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming checks the box first, and the request then reports that the
                    // protocol was agreed just now.
                    acceptProtocol();
                    doRegister(password, true);
                }
            });
        } else {
            doRegister(password, false);
        }
    }

    private void updateSubmitEnabled() {
        clearError();
        int textLength = 0;
        if (passwordEdit != null && submitButton != null) {
            Editable editable = passwordEdit.getText();
            if (editable != null) {
                textLength = editable.length();
            }
            // Range 6 to 32 inclusive: 5 characters disables, 6 and 32 enable, 33 disables.
            // Nothing changes if either view is missing.
            submitButton.setEnabled(textLength >= 6 && textLength <= 32);
        }
    }

    private boolean isProtocolChecked() {
        if (protocolCheckBox == null) {
            return false;
        }
        return protocolCheckBox.isChecked();
    }

    /**
     * Sets the host's visible flag to true even when the check box is missing.
     */
    private void acceptProtocol() {
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(true);
        }
        final UiCallback activity = getActivityHost();
        if (activity != null) {
            activity.setVisible(true);
        }
    }

    private void doRegister(final String password, final boolean agreedProtocolNow) {
        FragmentActivity fragmentActivity;
        // The activity field is used first and getActivity() second. With neither, no request is
        // sent and no loading is shown.
        fragmentActivity = this.activity != null ? this.activity : getActivity();
        if (fragmentActivity == null) {
            return;
        }
        // Loading starts before the request, and onRegisterResult ends it on both outcomes.
        setLoading(true);
        SdkApiClient.getInstance().registerQuickWithPassword(
                password,
                new ResponseCallback<UserInfo2>(fragmentActivity) {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        onRegisterResult(null, errorCode, errorMessage, agreedProtocolNow);
                    }

                    @Override
                    public void onData(UserInfo2 data) {
                        // Success passes error code -1 and a null message; onRegisterResult
                        // branches only on whether userInfo is null.
                        onRegisterResult(data, -1, null, agreedProtocolNow);
                    }
                }
        );
    }

    private void onRegisterResult(UserInfo2 userInfo, int errorCode, String errorMessage, boolean agreedProtocolNow) {
        setLoading(false);
        // Always 5 here, from getPageType.
        int pageType = getPageType();
        if (userInfo != null) {
            LoginCache.saveEntryUrl(userInfo);
            String ticket = userInfo.ticket;
            Bundle bundle = new Bundle();
            // The same page type goes under both source keys of the bind-phone page.
            bundle.putInt(LoginBasePresenter.fromKey2, pageType);
            bundle.putInt(LoginBasePresenter.loginFromKey, pageType);
            bundle.putString("ticket", ticket);
            bundle.putInt("user_id", userInfo.uid);
            final BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
            bindPhoneFragment.setArguments(bundle);
            activity.showFragment(bindPhoneFragment);
            // The int uid is turned into a decimal string for the analytics login call.
            UniversalSensorsDataAPI.sharedInstance().login("" + userInfo.uid);
            return;
        }
        // Failure shows the server message under the field and reports the page, code, message and
        // protocol flag.
        showError(errorMessage);
        reportStatus(pageType, errorCode, errorMessage, agreedProtocolNow);
    }

    private void setLoading(boolean loading) {
        MuMuLoadingButton muMuLoadingButton = this.submitButton;
        if (muMuLoadingButton == null) {
            return;
        }
        // Loading-button errors are logged, not thrown, so result handling still goes on.
        try {
            if (loading) {
                muMuLoadingButton.showLoading();
            } else {
                muMuLoadingButton.hideLoading();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Acts only when "tip has text" differs from "error is non-empty". For example, with tip "A",
     * error null shows a mismatch and hides the tip (8 is View.GONE). With an empty tip, error "B"
     * shows it (0 is View.VISIBLE) and sets the error background. With tip "A", error "B" changes
     * nothing, so the tip keeps "A".
     */
    private void showError(String error) {
        TextView textView = this.errorTipView;
        if (textView == null || passwordEdit == null) {
            return;
        }
        int textLength = 0;
        CharSequence text = textView.getText();
        if (text != null) {
            textLength = text.length();
        }
        boolean hasText = textLength > 0;
        boolean isEmpty = TextUtils.isEmpty(error);
        if (hasText != (!isEmpty)) {
            ViewUtils.setViewVisibility(errorTipView, isEmpty ? 8 : 0);
            errorTipView.setText(error);
            if (isEmpty) {
                passwordEdit.setBackgroundResource(R.drawable.mumu_sdk_input_background);
            } else {
                passwordEdit.setBackgroundResource(R.drawable.mumu_sdk_input_bg_error);
            }
        }
    }

    /**
     * Acts only while the tip is visible; it hides it, clears its text and restores the normal
     * input background.
     */
    private void clearError() {
        TextView textView = this.errorTipView;
        if (textView == null) {
            return;
        }
        if (textView.getVisibility() == 0) {
            ViewUtils.setViewVisibility(errorTipView, 8);
            errorTipView.setText(null);
            passwordEdit.setBackgroundResource(R.drawable.mumu_sdk_input_background);
        }
    }

    /**
     * Returning true consumes the back press so the host does not run its own back handling.
     */
    @Override
    public boolean onBackPressed() {
        openNextPage();
        return true;
    }

    /**
     * Opens SMS login with this page type as its source and slides it in from the left. Nothing
     * happens when the activity field is null.
     */
    private void openNextPage() {
        int pageType = getPageType();
        Bundle bundle = new Bundle();
        bundle.putInt(LoginBasePresenter.fromKey2, pageType);
        final SmsLoginFragment mumuSdkSmsLoginFragment = new SmsLoginFragment();
        mumuSdkSmsLoginFragment.setArguments(bundle);
        final BaseActivity activity = this.activity;
        if (activity != null) {
            activity.showFragmentSlideLeft(mumuSdkSmsLoginFragment);
        }
    }

    /**
     * Each value goes through UiScale.scaleDimen; margins apply only when a view's layout params
     * are MarginLayoutParams. The input and submit areas are both 340 by 36, the protocol row is
     * 340 by 34 and the tip texts get minimum heights.
     */
    private void applyLayoutMargins() {
        int tinyMargin = UiScale.scaleDimen(4);
        int smallMargin = UiScale.scaleDimen(16);
        int normalMargin = UiScale.scaleDimen(20);
        int inputHeight = UiScale.scaleDimen(22);
        int tipHeight = UiScale.scaleDimen(24);
        int protocolHeight = UiScale.scaleDimen(34);
        int buttonHeight = UiScale.scaleDimen(36);
        int registerTipTopMargin = UiScale.scaleDimen(44);
        int protocolTopMargin = UiScale.scaleDimen(54);
        int contentWidth = UiScale.scaleDimen(340);
        if (registerTipView != null) {
            ViewGroup.LayoutParams layoutParams = this.registerTipView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = registerTipTopMargin;
                registerTipView.setLayoutParams(layoutParams);
            }
            registerTipView.setMinHeight(tipHeight);
            UiScale.setScaledTextSize(registerTipView, 16);
        }
        if (passwordInputLayout != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.resizeView(
                    passwordInputLayout,
                    contentWidth,
                    buttonHeight
            );
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = normalMargin;
                passwordInputLayout.setLayoutParams(layoutParams);
            }
        }
        if (errorTipView != null) {
            ViewGroup.LayoutParams layoutParams = errorTipView.getLayoutParams();
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = tinyMargin;
                errorTipView.setLayoutParams(layoutParams);
            }
            errorTipView.setMinHeight(inputHeight);
            UiScale.setScaledTextSize(errorTipView, 14);
        }
        if (protocolView != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.resizeView(
                    protocolView,
                    contentWidth,
                    protocolHeight
            );
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = protocolTopMargin;
                protocolView.setLayoutParams(layoutParams);
            }
        }
        if (submitButtonLayout != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.resizeView(
                    submitButtonLayout,
                    contentWidth,
                    buttonHeight
            );
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = smallMargin;
                submitButtonLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Fixed type 5 for this page, used as the source value in outgoing bundles and in status
     * reports.
     */
    @Override
    public int getPageType() {
        return 5;
    }

    /**
     * An exception while building is logged and null is returned; rootView then stays null, so the
     * next call builds again.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup2 = (ViewGroup) parent;
                viewGroup2.endViewTransition(rootView);
                viewGroup2.removeView(rootView);
            }
        } else {
            try {
                rootView = createContentView(layoutInflater, viewGroup);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (passwordInputLayout != null) {
            passwordInputLayout.setPasswordMode();
        }
        if (passwordEdit != null) {
            // Posted so the focus request runs after the view is attached.
            passwordEdit.post(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.requestFocus();
                }
            });
            // Clearing the text fires the watcher set in createContentView, which hides any error
            // and disables submit at length 0.
            passwordEdit.setText(null);
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    return onEditorAction2(i, keyEvent);
                }
            });
        }
        setLoading(false);
        if (passwordInputLayout != null) {
            passwordInputLayout.setPasswordVisible(false);
            passwordInputLayout.updateClearVisibility();
        }
        if (protocolCheckBox != null) {
            UiCallback activity = getActivityHost();
            if (activity != null) {
                // The box is restored from the host before its listener is attached, so restoring
                // neither writes the flag back nor reports a tick.
                protocolCheckBox.setChecked(activity.isVisible());
            }
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    UiCallback activity = getActivityHost();
                    if (activity != null) {
                        activity.setVisible(isChecked);
                    }
                    if (isChecked) {
                        showStatusText("勾选隐私协议");
                    }
                }
            });
        }
        updateSubmitEnabled();
        reportPageType();
    }

    /**
     * Submits on the Done action, on Enter or on numpad Enter. A null event still counts for the
     * Done action, and nothing happens while loading is in progress.
     */
    private boolean onEditorAction2(int actionId, KeyEvent event) {
        if (submitButton == null) {
            return false;
        }
        try {
            int keyCode = event != null ? event.getKeyCode() : -1;
            // 完成键、回车键或小键盘回车键
            boolean enterAction = (actionId == EditorInfo.IME_ACTION_DONE) || (keyCode == KeyEvent.KEYCODE_ENTER)
                    || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
            if (!enterAction) {
                return false;
            }
            if (submitButton.isLoading()) {
                return false;
            }
            // performClick goes through the same listener as a tap, so the empty-text and protocol
            // checks still apply.
            submitButton.performClick();
            return true;
        } catch (Exception e) {
            // Any exception is logged and false is returned, leaving the event to default
            // handling.
            Logger.log(e);
            return false;
        }
    }
}
