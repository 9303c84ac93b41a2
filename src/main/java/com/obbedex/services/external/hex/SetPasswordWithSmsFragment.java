/*
 * Screen for setting, changing or resetting a password with an SMS captcha. onCreateView reads the
 * "forget" and "update_psw" arguments, then setupViews builds the title, the three inputs, the
 * captcha button and the submit button to match. The submit button sends a forgotten-password flow
 * to resetPassword with the phone number, and every other flow to setPassword. On success,
 * setPassword also updates the stored user profile and login result, and both flows navigate back
 * on success.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * 设置密码页面
 */
public class SetPasswordWithSmsFragment extends BaseFragment {

    /**
     * Kept across calls to onCreateView so the inflated layout is reused instead of inflated
     * again.
     */
    protected View rootView;
    /**
     * Comes from the "forget" argument. It shows the phone input, the subtitle and the sign-in
     * link, enables the cancel report on close, and sends submit to resetPassword.
     */
    private boolean isForgetPassword = false;
    /**
     * Comes from the "update_psw" argument and only changes the title. isForgetPassword takes
     * priority over it.
     */
    private boolean isUpdatePassword = false;
    /**
     * All three inputs are assigned in setupViews. phoneInput is assigned even when its layout is
     * hidden, so refreshSubmitButton never sees it as null.
     */
    private EditText phoneInput, captchaInput, newPasswordInput;
    private MuMuLoadingButton submitButton;

    /**
     * 设置密码提交
     */
    private void setPassword(String captcha, String password) {
        // The loading state is cleared only in onFailure. On success the screen navigates away
        // instead.
        submitButton.showLoading();
        SdkApiClient.getInstance().changePasswordByMobileCode(captcha, password, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int errorCode, String error) {
                submitButton.hideLoading();
                ToastUtils.showPlain(SetPasswordWithSmsFragment.this.getActivity(), error);
            }

            @Override
            public void onData(BaseResponse data) {
                // isSetPsw is read before it is set to true below. A user who already had a
                // password gets the "modified" toast and a tracking event, while a first-time
                // setter gets the "set" toast.
                UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUid());
                if (userProfile != null) {
                    if (userProfile.isSetPsw()) {
                        ToastUtils.showPlain(SetPasswordWithSmsFragment.this.getActivity(), getString(R.string.mumu_sdk_user_center_pw_modify_success));
                        EventTracker.trackFunctionButtonClick("登录密码", "登录密码-完成登录密码修改");
                    } else {
                        ToastUtils.showPlain(SetPasswordWithSmsFragment.this.getActivity(), getString(R.string.mumu_sdk_user_center_set_pw_success));
                    }
                    userProfile.setSetPsw(true);
                    UserManager.getInstance().saveUserProfile(userProfile);
                }
                // 保存登录结果
                LoginResult loginResult = UserManager.getInstance().getLoginResult();
                // The login result is marked as having a password too. If it has no mobile number,
                // the number is filled from the profile when the profile has one, and then the
                // result is saved.
                if (loginResult != null) {
                    loginResult.setSetPsw(true);
                    // 如果登录结果中没有手机号，尝试从用户资料中获取并补充
                    String mobile = loginResult.getMobile();
                    if (mobile == null || mobile.isEmpty()) {
                        if (userProfile != null) {
                            String userMobile = userProfile.getMobile();
                            if (userMobile != null && !userMobile.isEmpty()) {
                                loginResult.setMobile(userMobile);
                            }
                        }
                    }
                    UserManager.getInstance().saveLoginResult(loginResult);
                }
                // Navigation happens only after both stores are updated, and it happens even when
                // neither the profile nor the login result exists.
                SetPasswordWithSmsFragment.this.activity.navigateBack();
            }
        });
    }

    private void resetPassword(String phone, String captcha, String password) {
        // The fields are checked in order: phone, then captcha, then password. The first empty one
        // shows its hint toast and stops the method before any request is made. setPassword has no
        // such checks and depends on the button being disabled.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_user_center_input_phone);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_login_captcha_hint);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_login_password_hint);
            return;
        }
        submitButton.showLoading();
        SdkApiClient.getInstance().resetPasswordByMobileCode(phone, captcha, password, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int errorCode, String error) {
                submitButton.hideLoading();
                ToastUtils.showPlain(SetPasswordWithSmsFragment.this.getActivity(), error);
            }

            @Override
            public void onData(BaseResponse data) {
                // Unlike setPassword, this path changes no stored user data. It navigates back,
                // then shows the success toast.
                SetPasswordWithSmsFragment.this.activity.navigateBack();
                ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_user_center_pw_modify_success));
            }
        });
    }

    private void setupViews() {
        TitleBarView titleBarView = rootView.findViewById(R.id.mumu_sdk_title_bar_view);

        // Forget-password mode wins over update mode. When neither flag is set, the plain "set
        // password" title is used.
        int titleResId = R.string.mumu_sdk_user_center_set_pw_title;
        if (isForgetPassword) {
            titleResId = R.string.mumu_sdk_forget_password;
        } else if (isUpdatePassword) {
            titleResId = R.string.mumu_sdk_user_center_modify_password;
        }
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, getString(titleResId));

        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If handlePayStateBack returns true, it has handled the close and the activity
                // stays open. Otherwise, forget-password mode reports a login cancel before the
                // activity finishes.
                if (activity.handlePayStateBack()) {
                    return;
                }
                // 只有忘记密码才有弹窗
                if (isForgetPassword) {
                    activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
                }
                activity.finish();
            }
        });
        TextView subTitleHintView = rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if (isForgetPassword) {
            subTitleHintView.setVisibility(View.VISIBLE);
            subTitleHintView.setText(R.string.mumu_sdk_user_center_forget_password_hint);
        } else {
            subTitleHintView.setVisibility(View.GONE);
        }
        // On these builds, each input calls requestLayout whenever its focus changes.
        boolean isSpecialPhone = X86DeviceChecker.isSpecialBuild();
        MuMuEditTextLayout phoneInputLayout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        // The phone layout is always configured, but it is shown and listened to only in
        // forget-password mode.
        ViewUtils.adjustCaptchaLayout(phoneInputLayout, getContext(), false);
        phoneInputLayout.setAccountMode();
        phoneInput = phoneInputLayout.findViewById(R.id.mumu_sdk_input_edittext);

        if (isForgetPassword) {
            phoneInputLayout.setVisibility(View.VISIBLE);
            phoneInput.setHint(R.string.mumu_sdk_login_account_hint);
            if (isSpecialPhone) {
                phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        phoneInput.requestLayout();
                    }
                });
            }
            ViewUtils.addTextChangeListener(phoneInput, new ViewUtils.TextChangeCallback() {
                @Override
                public void onTextChanged2() {
                    refreshSubmitButton();
                }
            });
        } else {
            phoneInputLayout.setVisibility(View.GONE);
        }

        // 验证码输入框
        MuMuEditTextLayout captchaInputLayout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        ViewUtils.adjustCaptchaLayout(captchaInputLayout, getContext(), true);
        captchaInputLayout.setCaptchaMode();
        captchaInput = captchaInputLayout.findViewById(R.id.mumu_sdk_input_edittext);
        captchaInput.setHint(R.string.mumu_sdk_login_captcha_hint);
        if (isSpecialPhone) {
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaInput.requestLayout();
                }
            });
        }
        ViewUtils.addTextChangeListener(captchaInput, new ViewUtils.TextChangeCallback() {
            @Override
            public void onTextChanged2() {
                refreshSubmitButton();
            }
        });

        // 验证码按钮 那种情况要绑定输入手机框
        MuMuCaptchaButton bindAndGetCaptCodeButton = captchaInputLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
        // In forget-password mode the captcha button is bound to the phone input. Otherwise it is
        // enabled with the same "psw_change" scene but without an account input.
        if (isForgetPassword) {
            bindAndGetCaptCodeButton.bindAccountInput(phoneInput, "psw_change");
        } else {
            bindAndGetCaptCodeButton.setSceneAndEnable("psw_change");
        }

        // 密码输入框
        MuMuEditTextLayout passwordInputLayout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_3);
        ViewUtils.adjustCaptchaLayout(passwordInputLayout, getContext(), false);
        passwordInputLayout.setPasswordMode();
        newPasswordInput = passwordInputLayout.findViewById(R.id.mumu_sdk_input_edittext);
        newPasswordInput.setHint(R.string.mumu_sdk_user_center_pw_new_hint);
        if (isSpecialPhone) {
            newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    newPasswordInput.requestLayout();
                }
            });
        }
        ViewUtils.addTextChangeListener(newPasswordInput, new ViewUtils.TextChangeCallback() {
            @Override
            public void onTextChanged2() {
                refreshSubmitButton();
            }
        });
        // 确定按钮
        submitButton = rootView.findViewById(R.id.mumu_sdk_input_button);
        submitButton.setText(R.string.mumu_sdk_alert_confirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are read when the button is clicked, not when the view is set
                // up.
                String captcha = captchaInput.getText().toString();
                String password = newPasswordInput.getText().toString();
                if (isForgetPassword) {
                    String phone = phoneInput.getText().toString();
                    resetPassword(phone, captcha, password);
                } else {
                    setPassword(captcha, password);
                }
            }
        });
        TextView signInView = rootView.findViewById(R.id.mumu_sdk_sign_option);
        if (isForgetPassword) {
            signInView.setVisibility(View.VISIBLE);
            signInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateBack();
                }
            });
        } else {
            signInView.setVisibility(View.GONE);
        }
        // The initial call disables the button while the inputs start empty.
        refreshSubmitButton();
    }

    /**
     * In forget-password mode all three inputs must be non-empty; otherwise only the captcha and
     * password must be. For example, captcha "123456" with an empty password leaves the button
     * disabled.
     */
    private void refreshSubmitButton() {
        boolean enable;
        if (isForgetPassword) {
            enable = !TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(captchaInput.getText()) && !TextUtils.isEmpty(newPasswordInput.getText());
        } else {
            enable = !TextUtils.isEmpty(captchaInput.getText()) && !TextUtils.isEmpty(newPasswordInput.getText());
        }
        submitButton.setEnabled(enable);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused rootView may still be attached to its previous parent. endViewTransition
        // followed by removeView detaches it, so returning it does not fail because the child
        // already has a parent.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_set_pswd_with_mobile_and_sms, container, false);
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }

        // getBoolean returns false for a missing key. With no arguments at all, both flags keep
        // their current values.
        Bundle bundle = getArguments();
        if (null != bundle) {
            this.isForgetPassword = bundle.getBoolean("forget");
            this.isUpdatePassword = bundle.getBoolean("update_psw");
        }

        // setupViews runs on every onCreateView, including when the view is reused, so all
        // listeners and texts are set again.
        setupViews();
        return this.rootView;
    }
}
