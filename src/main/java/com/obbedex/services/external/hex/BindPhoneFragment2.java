/*
 * Collects a phone number and an SMS code and binds them to an account. bindType, read from the
 * fragment arguments, chooses titles, the request, the skip behaviour and the return screen. Types
 * 1 and 4 register the bind against the ticket through BindPhoneCallback, whose success path
 * reaches onLoginResult and showBindTips. Other types bind or change the current profile's mobile,
 * then refresh the stored profile and login result. onLoginResult opens UserIdFragment or starts a
 * separate login thread. The back button, the title-bar back and onBackPressed all go through
 * goBack. A skip option, hidden for type 2, skips binding with the ticket or finishes the
 * activity.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.UserIdFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class BindPhoneFragment2 extends InputFragment implements BackPressListener2 {
    EditText phoneInput;
    EditText captchaInput;
    /**
     * Shows loading while a request runs; the failure callbacks hide it again, and it is enabled
     * only while both inputs hold text.
     */
    MuMuLoadingButton submitButton;
    /**
     * Taken from the "ticket" argument; bindPhone refuses to send without it, while the register
     * and skip requests pass it on even when it is null.
     */
    String ticket;
    /**
     * Set in onCreateView to 2 when there are no arguments, otherwise to the "bind_type" argument,
     * which reads as 0 when absent.
     */
    int bindType;

    /**
     * Hands the reply and the entered phone to a new thread that replays the reply through its own
     * login callback.
     */
    private void loginWithWechat(UserInfo2 userInfo2, String str) {
        new WechatLoginThread(this, str, userInfo2).start();
    }

    /**
     * Chooses the next screen after a bind or skip; z is true only on the bind path. The expected
     * id comes from the "user_id" argument and is 0 when absent. For example, with bind type 4, z
     * true, argument id 100 and reply uid 200, the separate login starts. It also starts for other
     * differing non-zero ids. In every other case UserIdFragment opens with the reply, the bind
     * type and the reply uid, falling back to the argument id when the reply uid is 0.
     */
    void onLoginResult(final UserInfo2 userInfo2, boolean z, final String finalPhone) {
        int i = 0;
        int uid = userInfo2.uid;
        Bundle arguments = getArguments();
        if (arguments != null) {
            i = arguments.getInt("user_id");
        }
        if (this.bindType != 4 || !z || i == 0 || uid == 0 || i == uid) {
            UserIdFragment userIdFragment = new UserIdFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_envelope", userInfo2);
            if (uid != 0) {
                bundle.putInt("user_id", uid);
            } else {
                bundle.putInt("user_id", i);
            }
            bundle.putInt("bind_type", this.bindType);
            userIdFragment.setArguments(bundle);
            this.activity.showFragmentNamed(userIdFragment, true, "UserIdFragment");
            return;
        }
        // The success event is logged here, and the thread is started from the UI thread.
        AnalyticsEvents.trackEvent("login_wechat_success");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindPhoneFragment2.this.loginWithWechat(userInfo2, finalPhone);
            }
        });
    }

    /**
     * Binds a new mobile, or changes it when the current profile already has one bound; str is the
     * phone and str2 the code. On success it fetches the user info, saves the converted profile
     * and copies nickname, phone and bind flag into any stored login result. It then shows a
     * success toast and leaves through navigateNext. A failed fetch does nothing, so the screen
     * stays open.
     */
    private void bindPhone(final String str, String str2) {
        // Without a ticket no request is sent and an unknown-error toast is shown; the button
        // never enters loading.
        if (this.ticket == null) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_upgrade_err_unknow_error);
            return;
        }
        this.submitButton.showLoading();
        UserProfile b = UserManager.getInstance().getProfile(UserManager.getInstance().getCurrentAccount());
        // Read once before the request, so the same flag picks both the server call and the
        // analytics label.
        final boolean changing = b != null ? b.isBindMobile() : false;
        ResponseCallback<BaseResponse> responseCallback = new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int httpStatusCode, String errorMessage) {
                BindPhoneFragment2.this.submitButton.hideLoading();
                ToastUtils.showPlain(BindPhoneFragment2.this.getActivity(), errorMessage);
            }

            @Override
            public void onData(BaseResponse baseResponse) {
                SdkApiClient.getInstance().fetchUserInfo(1, new ResponseCallback<UserInfoResponse>(BindPhoneFragment2.this.getActivity()) {
                    @Override
                    public void onFailure(int i, String message) {
                    }

                    @Override
                    public void onData(UserInfoResponse userInfoResponse) {
                        UserManager.getInstance().saveProfile(UserProfile.convert(userInfoResponse));
                        LoginResult g = UserManager.getInstance().getLoginResult();
                        if (g != null) {
                            g.setUsername(userInfoResponse.getNickName());
                            g.setMobile(str);
                            g.setBindMobile(userInfoResponse.isBindMobile());
                            UserManager.getInstance().saveLoginResult(g);
                        }
                        ToastUtils.showSuccessRes(R.string.mumu_sdk_login_bind_success);
                        BindPhoneFragment2.this.navigateNext();
                    }
                });
                // Logged when the bind call succeeds, whatever happens to the user info fetch
                // started just before.
                EventTracker.trackFunctionButtonClick("手机号码", (changing ? "手机号码-更改手机号码-成功" : "手机号码-绑定手机号码-成功"));
            }
        };
        if (changing) {
            SdkApiClient.getInstance().changeMobile(str, str2, this.ticket, responseCallback);
        } else {
            SdkApiClient.getInstance().bindMobile(str, str2, this.ticket, responseCallback);
        }
    }

    /**
     * Picks the toast after a bind or skip, posting to the UI thread first: z marks the skip path
     * and z2 is the reply's setPsw flag. Both true gives the withhold tips, and z alone gives the
     * phone-and-password tips. z2 alone gives the plain bind success, and neither gives the hint
     * shown after binding a phone.
     */
    void showBindTips(final boolean z, final boolean z2) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i;
                if (z || z2) {
                    if (z) {
                        if (z2) {
                            i = R.string.mumu_sdk_login_bind_withhold_tips;
                        } else {
                            i = R.string.mumu_sdk_login_bind_phone_and_psw_tips;
                        }
                        ToastUtils.showPlainRes(i);
                        return;
                    }
                    ToastUtils.showSuccessRes(R.string.mumu_sdk_login_bind_success);
                    return;
                }
                ToastUtils.showSuccessRes(R.string.mumu_sdk_login_bind_psw_tips_after_bind_phone);
            }
        });
    }

    /**
     * Registers the bind against the ticket; the callback keeps the phone so it can be passed on
     * after success.
     */
    private void bindWechatAccount(String str, String str2) {
        SdkApiClient.getInstance().registerMobileBind(this.ticket, str, str2, new BindPhoneCallback(this, getActivity(), str));
    }

    /**
     * For type 2 opened with a form tag of "AccountMobileFragment", it pops back to that screen,
     * exclusive of it. Every other case, including a missing tag, uses navigateNext.
     */
    private void goBack() {
        if (this.bindType == 2) {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.getString(BaseFragment.formTagKey, "").equals("AccountMobileFragment")) {
                this.activity.popBackStackExclusive("AccountMobileFragment");
                return;
            }
        }
        navigateNext();
    }

    /**
     * Validates input and picks the request: types 1 and 4 register the bind with the ticket, and
     * all others bind or change the profile mobile. An empty phone shows its own toast. An empty
     * code sends nothing, with the toast coming from getCaptchaText.
     */
    private void onSubmit() {
        String charSequence;
        Editable text = this.phoneInput.getText();
        if (text != null) {
            charSequence = text.toString();
        } else {
            charSequence = null;
        }
        if (TextUtils.isEmpty(charSequence)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_user_center_input_phone);
            return;
        }
        String captchaText = getCaptchaText();
        if (!TextUtils.isEmpty(captchaText)) {
            if (this.bindType == 1 || this.bindType == 4) {
                bindWechatAccount(charSequence, captchaText);
            } else {
                bindPhone(charSequence, captchaText);
            }
        }
    }

    /**
     * Returns the code text, or null when the field has no text; an empty result has already shown
     * a toast, so callers only need to stop.
     */
    private String getCaptchaText() {
        String charSequence;
        Editable text = this.captchaInput.getText();
        if (text != null) {
            charSequence = text.toString();
        } else {
            charSequence = null;
        }
        if (TextUtils.isEmpty(charSequence)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_login_error_captcha_null);
        }
        return charSequence;
    }

    /**
     * Unwinds the back stack by bind type. Types 1 and 4 pop through SignUpQuicklyFragment
     * inclusive and back to SignInUpFragment exclusive. Type 2 returns to AccountManageFragment,
     * and type 3 pops through IdentifyUserFragment. Any other value pops through
     * BindPhoneFragment.
     */
    private void navigateNext() {
        switch (this.bindType) {
            case 1:
                this.activity.popBackStackInclusive("SignUpQuicklyFragment");
                this.activity.popBackStackExclusive("SignInUpFragment");
                return;
            case 2:
                this.activity.popBackStackExclusive("AccountManageFragment");
                return;
            case 3:
                this.activity.popBackStackInclusive("IdentifyUserFragment");
                return;
            case 4:
                this.activity.popBackStackInclusive("SignUpQuicklyFragment");
                this.activity.popBackStackExclusive("SignInUpFragment");
                return;
            default:
                this.activity.popBackStackInclusive("BindPhoneFragment");
                return;
        }
    }

    /**
     * Called from both text watchers and once at the end of onCreateView, so the initial state
     * matches the fields.
     */
    private void updateSubmitState() {
        boolean z;
        MuMuLoadingButton muMuLoadingButton = this.submitButton;
        if (TextUtils.isEmpty(this.phoneInput.getText()) || TextUtils.isEmpty(this.captchaInput.getText())) {
            z = false;
        } else {
            z = true;
        }
        muMuLoadingButton.setEnabled(z);
    }

    /**
     * Asks the server to skip binding for the ticket; the verification data uses the reply's
     * nickname as account name. Codes 0, 2001 and 3001 post onLoginResult with z false and
     * showBindTips with z true to the main thread. Other codes fall back to the base handling.
     * onData first saves login info with an empty phone and the entry URL, then makes the same two
     * calls.
     */
    private void skipBinding() {
        SdkApiClient.getInstance().skipRegisterMobileBind(this.ticket, new ResponseCallback(getActivity()) {
            @Override
            protected String getVerifyData(BaseResponse baseResponse) {
                return getVerifyData((UserInfo2) baseResponse);
            }

            protected String getVerifyData(UserInfo2 userInfo2) {
                return LoginFlow.buildLoginPage(BindPhoneFragment2.this.getActivity(), userInfo2.nickName, userInfo2);
            }

            @Override
            public void onFailure(int i, String str) {
                BindPhoneFragment2.this.submitButton.hideLoading();
                ToastUtils.showPlain(BindPhoneFragment2.this.getActivity(), str);
            }

            @Override
            public void onResponse(Object response) {
                handleLoginResponse((UserInfo2) response);
            }

            @Override
            public void handleResponse(BaseResponse baseResponse) {
                handleLoginResponse((UserInfo2) baseResponse);
            }

            public void handleLoginResponse(final UserInfo2 envelope) {
                switch (envelope.getCode()) {
                    case 0:
                    case 2001:
                    case 3001:
                        SdkApiClient.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                BindPhoneFragment2.this.onLoginResult(envelope, false, (String) null);
                                BindPhoneFragment2.this.showBindTips(true, envelope.setPsw);
                            }
                        });
                        return;
                    default:
                        super.handleResponse(envelope);
                        return;
                }
            }

            @Override
            public void onData(BaseResponse baseResponse) {
                handleLoginSuccess((UserInfo2) baseResponse);
            }

            public void handleLoginSuccess(UserInfo2 userInfo2) {
                LoginFlow.createLoginInfo(BindPhoneFragment2.this.activity, "", userInfo2);
                LoginCache.saveEntryUrl(userInfo2);
                BindPhoneFragment2.this.onLoginResult(userInfo2, false, (String) null);
                BindPhoneFragment2.this.showBindTips(true, userInfo2.setPsw);
            }
        });
    }

    /**
     * Returns true in every case, routing the press through goBack.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * Returns null when the base view is null, before bindType, the inputs or the button are set.
     * Otherwise it reads the arguments and wires the title bar, both inputs, the SMS button,
     * submit and the skip option, then syncs the submit state.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int i;
        int i2;
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (onCreateView == null) {
            return null;
        }
        this.bindType = 2;
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.bindType = arguments.getInt("bind_type");
            this.ticket = arguments.getString("ticket");
        }
        setupCenterTitle(onCreateView, -1);
        setInputMode(2);
        resetEditTextLayouts();
        TitleBarView titleBarView = (TitleBarView) this.rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the activity does not take the close as a pay-state back, closing finishes
                // the activity, first reporting a login cancel for types 1 and 4.
                if (!BindPhoneFragment2.this.activity.handlePayStateBack()) {
                    if (BindPhoneFragment2.this.bindType == 1 || BindPhoneFragment2.this.bindType == 4) {
                        BindPhoneFragment2.this.activity.onLoginCancel(BindPhoneFragment2.this.getString(R.string.mumu_sdk_login_cancel));
                    }
                    BindPhoneFragment2.this.activity.finish();
                }
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindPhoneFragment2.this.goBack();
            }
        });
        // Type 2 titles depend on whether the current profile already has a bound mobile; type 3
        // passes -1 as its subtitle hint id.
        switch (this.bindType) {
            case 2:
                UserProfile b = UserManager.getInstance().getProfile(UserManager.getInstance().getCurrentAccount());
                if (b == null || !b.isBindMobile()) {
                    i = R.string.mumu_sdk_user_center_input_bind_phone;
                    i2 = R.string.mumu_sdk_user_center_after_identify_bind_phone_hint;
                } else {
                    i = R.string.mumu_sdk_user_center_change_bind_phone;
                    i2 = R.string.mumu_sdk_user_center_after_identify_change_phone_hint;
                }
                break;
            case 3:
                i = R.string.mumu_sdk_user_center_bind_mobile_for_account_safety;
                i2 = -1;
                break;
            default:
                i = R.string.mumu_sdk_user_center_input_bind_phone;
                i2 = R.string.mumu_sdk_user_center_input_bind_phone_hint;
                break;
        }
        onCreateView.findViewById(R.id.mumu_sdk_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneFragment2.this.goBack();
            }
        });
        setTitleResId(i);
        hideSubtitle();
        setSubtitleHintResId(i2);
        MuMuEditTextLayout muMuEditTextLayout = (MuMuEditTextLayout) this.rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        this.phoneInput = (EditText) muMuEditTextLayout.findViewById(R.id.mumu_sdk_input_edittext);
        this.phoneInput.setHint(R.string.mumu_sdk_user_center_input_phone);
        muMuEditTextLayout.setPhoneNumberMode();
        this.phoneInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BindPhoneFragment2.this.updateSubmitState();
            }
        });
        // When isSpecialBuild is true, each focus change of either field requests a new layout of
        // that field.
        boolean specialBuild = X86DeviceChecker.isSpecialBuild();
        if (specialBuild) {
            this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    BindPhoneFragment2.this.phoneInput.requestLayout();
                }
            });
        }
        MuMuEditTextLayout muMuEditTextLayout2 = (MuMuEditTextLayout) this.rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        this.captchaInput = (EditText) muMuEditTextLayout2.findViewById(R.id.mumu_sdk_input_edittext);
        this.captchaInput.setHint(R.string.mumu_sdk_login_captcha_hint);
        muMuEditTextLayout2.setCaptchaMode();
        this.captchaInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BindPhoneFragment2.this.updateSubmitState();
            }
        });
        if (specialBuild) {
            this.captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    BindPhoneFragment2.this.captchaInput.requestLayout();
                }
            });
        }
        ((MuMuCaptchaButton) muMuEditTextLayout2.findViewById(R.id.mumu_sdk_input_sms_btn)).bindAccountInput(this.phoneInput, "mobi_change");
        // True only for type 2, which hides the skip option instead of wiring it.
        boolean z = false;
        this.submitButton = (MuMuLoadingButton) this.rootView.findViewById(R.id.mumu_sdk_input_button);
        this.submitButton.setText(R.string.mumu_sdk_user_center_bind);
        if (this.bindType == 2) {
            z = true;
        }
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneFragment2.this.onSubmit();
            }
        });
        TextView signOption = (TextView) onCreateView.findViewById(R.id.mumu_sdk_sign_option);
        signOption.setText(R.string.mumu_sdk_login_bind_withhold);
        if (z) {
            // 8 is View.GONE, so the option takes no space in the layout.
            signOption.setVisibility(8);
        } else {
            signOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 4 asks for confirmation before skipping, type 1 skips at once and type
                    // 3 finishes the activity; any other type ignores the click.
                    if (BindPhoneFragment2.this.bindType == 4) {
                        ConfirmDialogFragment.showConfirmCancel(BindPhoneFragment2.this.activity, R.string.mumu_sdk_wechat_skip_bind_mobile_warn, new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                BindPhoneFragment2.this.skipBinding();
                            }
                        });
                    } else if (BindPhoneFragment2.this.bindType == 1) {
                        BindPhoneFragment2.this.skipBinding();
                    } else if (BindPhoneFragment2.this.bindType == 3) {
                        BindPhoneFragment2.this.activity.finishSafely();
                    }
                }
            });
        }
        updateSubmitState();
        // Logged each time the view is created, after setup has finished.
        EventTracker.trackFunctionButtonClick("手机号码", "手机号码-完成身份认证");
        return onCreateView;
    }
}
