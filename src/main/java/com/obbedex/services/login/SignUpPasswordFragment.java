/*
 * Runs a quick sign-up screen in which the user types a password twice and registers with it. The
 * submit button is enabled only while both fields have text. A click then checks that the password
 * is present and matches the confirmation before calling registerQuickWithPassword. On success the
 * entry URL is saved, the bind-phone screen opens with the new account's ticket and uid, and the
 * analytics identity switches to that uid. The inflated view is kept in rootView and reused on
 * later onCreateView calls. Each call also resets pageStartTime, refreshes the button state and
 * tracks a LoginPageView event.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BindPhoneFragment2;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.TextWatcherAdapter;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpPasswordFragment extends BaseFragment {
    /**
     * Built only on the first onCreateView and reused afterwards, so the fields keep their typed
     * text when the view is recreated; the other view fields are assigned in that first pass.
     */
    protected View rootView;

    private EditText passwordInput;
    private EditText confirmInput;
    private TextView signUpLink;
    private MuMuLoadingButton submitButton;
    /**
     * Set from elapsedRealtime on every onCreateView, including reuse, and returned from the
     * sign-up link's getIntervalMillis.
     */
    private long pageStartTime;

    /**
     * The password is sent through registerQuickWithPassword. The button spinner is shown first so it
     * stays visible until either callback hides it.
     */
    private void signUpWithPassword(String password) {
        // The spinner must come before the request, because each of the two callbacks is the only
        // place it is hidden again.
        submitButton.showLoading();
        SdkApiClient.getInstance().registerQuickWithPassword(password, new ResponseCallback<UserInfo2>(activity) {
            @Override
            public void onFailure(int code, String message) {
                submitButton.hideLoading();
                // The inputs are left untouched, so the user can correct them and submit again.
                ToastUtils.showPlainMessage(message);
            }

            @Override
            public void onData(UserInfo2 info) {
                submitButton.hideLoading();
                LoginCache.saveEntryUrl(info);
                // The bind screen receives the new account's ticket and uid plus the fixed values
                // theme 1 and bind_type 1.
                Bundle bundle = new Bundle();
                bundle.putInt("theme", 1);
                bundle.putInt("bind_type", 1);
                bundle.putString("ticket", info.ticket);
                bundle.putInt("user_id", info.uid);
                Fragment fragment = new BindPhoneFragment2();
                fragment.setArguments(bundle);
                SignUpPasswordFragment.this.activity.showFragmentNamed(fragment, true, "BindPhoneFragment");
                // AnalyticsEvents identity is switched to the new uid only after the bind screen has
                // been shown.
                UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(info.uid));
            }
        });
    }

    /**
     * Only emptiness is checked here, and matching is left to the click handler; for example,
     * "abc" and "" disables the button, while "abc" and "abd" enables it and the click then shows
     * the mismatch toast.
     */
    private void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText())
                && !TextUtils.isEmpty(confirmInput.getText()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Updated before the rootView check, so a reused view also gets a fresh start time.
        pageStartTime = SystemClock.elapsedRealtime();
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_sign_up_quickly, container, false);
            TitleBarView titleBar = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.navigateBack();
                }
            }, getString(R.string.mumu_sdk_sign_up_quickly));
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
                    activity.finish();
                }
            });
            // With this flag set the user can only go back, not cancel the whole login from this
            // screen.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
            MuMuEditTextLayout passwordLayout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
            ViewGroup.LayoutParams layoutParams = passwordLayout.getLayoutParams();
            // The two layouts, their inner inputs and the submit button all take the same scaled
            // KEY_INPUT_EDITTEXT_HEIGHT so their rows line up.
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            passwordLayout.setLayoutParams(layoutParams);
            MuMuEditTextLayout confirmLayout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
            layoutParams = confirmLayout.getLayoutParams();
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            confirmLayout.setLayoutParams(layoutParams);
            passwordInput = passwordLayout.findViewById(R.id.mumu_sdk_input_edittext);
            layoutParams = passwordInput.getLayoutParams();
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            passwordInput.setLayoutParams(layoutParams);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled dimension is applied as raw
            // pixels.
            passwordInput.setTextSize(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            passwordInput.setHint(R.string.mumu_sdk_login_input_pw);
            passwordLayout.setPasswordMode();
            // Every edit in either field re-runs updateSubmitState, so the button tracks both
            // fields as the user types.
            passwordInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitState();
                }
            });
            confirmInput = confirmLayout.findViewById(R.id.mumu_sdk_input_edittext);
            layoutParams = confirmInput.getLayoutParams();
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            confirmInput.setLayoutParams(layoutParams);
            confirmInput.setTextSize(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            confirmInput.setHint(R.string.mumu_sdk_login_input_pw_again);
            confirmLayout.setPasswordMode();
            confirmInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitState();
                }
            });
            // The shared input layout carries an SMS code button; it is still sized like on other
            // screens, then hidden because this screen needs no code.
            MuMuCaptchaButton smsButton1 = passwordLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams smsParams1 = smsButton1.getLayoutParams();
            smsParams1.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
            smsButton1.setLayoutParams(smsParams1);
            smsButton1.setTextSize(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            smsButton1.setVisibility(View.GONE);
            MuMuCaptchaButton smsButton2 = confirmLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams smsParams2 = smsButton2.getLayoutParams();
            smsParams2.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
            smsButton2.setTextSize(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            smsButton2.setLayoutParams(smsParams2);
            smsButton2.setVisibility(View.GONE);
            signUpLink = rootView.findViewById(R.id.mumu_sdk_sign_jump_to_sign_up_page);
            // The link leads back to the previous screen through a throttled listener rather than
            // a plain click listener.
            ViewUtils.setThrottledClickListener(signUpLink, new ViewUtils.ThrottledClickCallback() {
                @Override
                public void onThrottledClick() {
                    activity.navigateBack();
                }

                @Override
                public long getIntervalMillis() {
                    return pageStartTime;
                }
            });
            View buttonContainer = rootView.findViewById(R.id.mumu_sdk_input_button_layout);
            buttonContainer.setPadding(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_BUTTON_MARGIN, false), 0, 0);
            submitButton = rootView.findViewById(R.id.mumu_sdk_input_button);
            layoutParams = submitButton.getLayoutParams();
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            submitButton.setLayoutParams(layoutParams);
            submitButton.setText(R.string.mumu_sdk_sign_up_to_generate_id);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String password = passwordInput.getText().toString();
                    String confirmation = confirmInput.getText().toString();
                    // Empty is checked first; for example, "" and "" gives the empty-password
                    // toast, "abc" and "abd" gives the mismatch toast, and "abc" and "abc"
                    // proceeds. An empty confirmation with a filled password fails the equality
                    // check.
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_password_null));
                        return;
                    }
                    if (!password.equals(confirmation)) {
                        ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_user_center_inconsistent_password_input));
                        return;
                    }
                    // Only the password length is recorded, not its text.
                    EventTracker.trackPasswordInput("密码注册", password.length());
                    signUpWithPassword(password);
                }
            });
        } else {
            // A reused view may still be attached to the old container; endViewTransition first
            // ends any pending removal transition, and removeView detaches it so returning it does
            // not fail with a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Runs on both paths, so a reused view gets a button state that matches its retained text.
        updateSubmitState();

        // If building the payload throws, the exception is logged and the page-view event is
        // skipped; the view is still returned.
        try {
            JSONObject payload = new JSONObject();
            payload.put("page_type", 5);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return rootView;
    }
}
