/*
 * Runs the sign-in screen, which has an SMS-code tab and an account/password tab, plus shortcuts
 * to WeChat login, sign-up, forgotten password and shared login. onCreateView builds the views
 * once and picks the first tab from the arguments, from the last saved login, or from a
 * shared-page account. Checking a tab calls onLoginTypeChanged, which switches the inputs and
 * brings back the account text remembered for that tab. The login button calls loginWithSms or
 * loginWithPassword. Each checks the input and the protocol box, shows loading, gets a device id
 * through LoginFlow and then calls SdkApiClient. Every failure goes through
 * showErrorAndResetButton.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.GlobalLogs;
import com.obbedex.services.external.hex.LoginBasePresenter;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MethodTag;
import com.obbedex.services.external.hex.PayManager;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.SetPasswordWithSmsFragment;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.TextAlphaHelper;
import com.obbedex.services.external.hex.TextWatcherAdapter;
import com.obbedex.services.external.hex.ThrowingStub;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginWaiter;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements BackPressListener2 {
    /**
     * Set from the "extra_shared_page_account" argument, default "". When it is not empty, it
     * replaces idAccount and forces the password tab, overriding both the arguments and the last
     * login.
     */
    private String sharedPageAccount;
    /**
     * Set to SystemClock.elapsedRealtime() on every onCreateView call, including when a cached
     * view is reused. Each throttled click callback returns this value from getIntervalMillis.
     */
    private long createTime;
    /**
     * Cached so the layout is inflated and wired only once. Later onCreateView calls detach it
     * from its old parent and return it again.
     */
    protected View rootView;
    private RadioButton phoneLoginTab;
    private RadioButton passwordLoginTab;
    private TextView wechatLoginTab;
    private MuMuEditTextLayout accountInputLayout;
    private MuMuEditTextLayout passwordInputLayout;
    private EditText accountEditText;
    private EditText passwordEditText;
    private MuMuCaptchaButton captchaButton;
    private TextView signUpOption;
    private TextView forgetPasswordOption;
    private TextView shareLoginOption;
    private View forgetPasswordDivider;
    private MuMuLoadingButton loginButton;
    /**
     * Account text remembered for the phone tab. switchToPasswordMode saves the field into it, and
     * switchToPhoneMode puts it back. It can also be seeded from "prefer_mobile" or from the last
     * login's mobile.
     */
    private String phoneAccount;
    /**
     * Account text remembered for the password tab, mirroring phoneAccount. It is seeded from a
     * non-zero "prefer_id", the last login's uid or sharedPageAccount.
     */
    private String idAccount;
    private ProtocolCheckBoxView protocolView;
    /**
     * Read from the "from" argument, default 0. When it is 2, back presses and the share-login
     * option call navigateBack instead of cancelling the login or opening ShareLoginFragment.
     */
    private int from;
    /**
     * Read from "default_account", default true. If false, the last saved login is never used to
     * prefill the account when no preferred account was passed.
     */
    private boolean useDefaultAccount = true;
    /**
     * One-shot flag. The "prefer_mobile" argument is read again only on the first switch to the
     * phone tab that finds phoneAccount empty. After that, an empty remembered value leaves the
     * field blank.
     */
    private boolean preferMobilePending = true;
    /**
     * One-shot flag, the password-tab twin of preferMobilePending, for the "prefer_id" argument.
     */
    private boolean preferIdPending = true;

    /**
     * Copies the tokens, ids and flags from the server's account info into a new LoginResult. It
     * marks the result as a prior, active, password sign-in and stores the given mobile; both
     * callers here pass "". It then makes the result current in UserManager, adds it to the login
     * history, asks PayManager to check orders for the game uid and logs the uid into the
     * analytics SDK as a string. Because the password flag is always true, onCreateView will
     * prefill this uid and open the password tab next time.
     */
    public static LoginResult saveLoginResult(Activity activity, String str, UserInfo2 accountInfo) {
        LoginResult loginResult = new LoginResult();
        loginResult.setGameToken(accountInfo.gameToken);
        loginResult.setGameUid(accountInfo.gameUid);
        loginResult.setToken(accountInfo.userToken);
        loginResult.setPlatformToken(accountInfo.platformToken);
        loginResult.setUsername(accountInfo.nickName);
        loginResult.setUid(accountInfo.uid);
        loginResult.setMobile(str);
        loginResult.setRegister(accountInfo.register);
        loginResult.setBindMobile(accountInfo.bindMobile);
        loginResult.setSetPsw(accountInfo.setPsw);
        loginResult.setBindWechat(accountInfo.isBindWechat);
        loginResult.setPriorLogin(true);
        loginResult.setLogin(true);
        loginResult.setLastSignInWithPassword(true);
        // openId takes the same matrixToken that is passed to PayManager.checkOrder below.
        loginResult.openId = accountInfo.matrixToken;
        UserManager.getInstance().setLoginResult(loginResult);
        UserManager.getInstance().saveLoginHistory(loginResult);
        PayManager.getInstance().checkOrder(activity, accountInfo.gameUid, accountInfo.matrixToken);
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(accountInfo.uid));
        return loginResult;
    }

    /**
     * Shows the set-password toast only for a newly registered account that has no password yet; a
     * null account returns quietly. The toast goes through runOnUiThread, so response callbacks
     * can call this from any thread. SmsLoginRequestHandler calls it both at verification and
     * after success.
     */
    void showBindPasswordTip(UserInfo2 accountInfo) {
        if (accountInfo == null || !accountInfo.register || accountInfo.setPsw) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ToastUtils.showPlainRes(R.string.mumu_sdk_login_bind_withhold_psw_tips);
            }
        });
    }

    /**
     * Called with the scene string the protocol view passes on a content click. It logs the value
     * and opens it as a URL in H5LaunchActivity.
     */
    private void openProtocolPage(String url) {
        Logger.log(new Object[]{url});
        H5LaunchActivity.startWithUrl((Context) getActivity(), url);
    }

    /**
     * Called by the tab group's listener with the checked id. Tabs that are not checked are
     * dimmed, and the checked one is highlighted, switches the inputs and sends a LoginPageView
     * event: page_type 1 for the phone tab, 2 for the password tab. In phone mode the password
     * field keeps the wider captcha padding on the right to make room for the SMS button; in
     * password mode it uses the 50dp dimen.
     */
    private void onLoginTypeChanged(int loginType) {
        if (loginType != this.phoneLoginTab.getId()) {
            TextAlphaHelper.dimFx(this.phoneLoginTab);
        }
        if (loginType != this.passwordLoginTab.getId()) {
            TextAlphaHelper.dimFx(this.passwordLoginTab);
        }
        // Starts from the current padding, so an id that matches neither tab leaves the padding
        // alone. The check below then skips setPadding when the value has not changed.
        int n = this.passwordEditText.getPaddingRight();
        if (loginType == this.phoneLoginTab.getId()) {
            n = (int) getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha);
            switchToPhoneMode();
            TextAlphaHelper.highlightFx(this.phoneLoginTab);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page_type", 1);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", jsonObject);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        } else if (loginType == this.passwordLoginTab.getId()) {
            n = (int) getResources().getDimension(R.dimen.mumu_sdk_dp_50);
            switchToPasswordMode();
            TextAlphaHelper.highlightFx(this.passwordLoginTab);
            try {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("page_type", 2);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", jsonObject2);
            } catch (JSONException e2) {
                Logger.logException(e2);
            }
        }
        if (n != this.passwordEditText.getPaddingRight()) {
            this.passwordEditText.setPadding(this.passwordEditText.getPaddingLeft(), this.passwordEditText.getPaddingTop(), n, this.passwordEditText.getPaddingBottom());
        }
    }

    /**
     * Shared failure path for both login flows and the SMS callback classes. It shows the server
     * or fetch message and stops the button's loading state so the user can try again.
     */
    void showErrorAndResetButton(String message) {
        ToastUtils.showPlainMessage(message);
        this.loginButton.hideLoading();
    }

    /**
     * Returns false while the protocol view is not bound yet. Every action gated on the checkbox
     * therefore refuses until onCreateView has run.
     */
    private boolean isProtocolChecked() {
        if (this.protocolView != null) {
            return this.protocolView.isChecked();
        } else {
            return false;
        }
    }

    /**
     * Opens SetPasswordWithSmsFragment with forget=true, identify_type 0, theme 2 and a title
     * string resource, registered under the name "SetPasswordWithSmsCodeFragment".
     */
    private void openForgetPassword() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forget", true);
        bundle.putInt("identify_type", 0);
        bundle.putInt("theme", 2);
        bundle.putInt("title", R.string.mumu_sdk_user_center_change_bind_phone);
        Fragment setPasswordWithSmsCodeFragment = new SetPasswordWithSmsFragment();
        setPasswordWithSmsCodeFragment.setArguments(bundle);
        this.activity.showFragmentNamed(setPasswordWithSmsCodeFragment, true, "SetPasswordWithSmsCodeFragment");
    }

    /**
     * Enables the button only when both fields hold text. For example, account "abc" with an empty
     * second field leaves it disabled. Both text watchers call this, and so does the end of
     * onCreateView, so the state follows every edit and view reuse.
     */
    private void updateLoginButtonState() {
        boolean enabled;
        if (TextUtils.isEmpty(this.accountEditText.getText()) || TextUtils.isEmpty(this.passwordEditText.getText())) {
            enabled = false;
        } else {
            enabled = true;
        }
        this.loginButton.setEnabled(enabled);
    }

    /**
     * Opens ShareLoginFragment with 1 under LoginBasePresenter.fromKey2. The share-login option
     * calls this only when from is not 2.
     */
    private void openShareLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginBasePresenter.fromKey2, 1);
        Fragment shareLoginFragment = new ShareLoginFragment();
        shareLoginFragment.setArguments(bundle);
        this.activity.showFragmentNamed(shareLoginFragment, true, "ShareLoginFragment");
    }

    /**
     * The click is tracked before the protocol check, so refused clicks are counted too. After the
     * check passes, the password field is cleared and WechatLoginFragment opens with from=1.
     */
    private void openWechatLogin() {
        AnalyticsEvents.trackEvent("login_wechat_click");
        if (!isProtocolChecked()) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_protocol_toast));
            return;
        }
        Bundle db = new Bundle();
        db.putInt("from", 1);
        Fragment wechatQrcodeFragment = new WechatLoginFragment();
        wechatQrcodeFragment.setArguments(db);
        this.passwordEditText.setText("");
        this.activity.showFragmentNamed(wechatQrcodeFragment, true, "WechatQrcodeFragment");
    }

    /**
     * The raw field text is used as typed, with no trimming. The checks run in order (account
     * empty, password empty, protocol unchecked), and only the first failure shows its toast. Once
     * they pass, the device id is fetched, and its value is not used in the request.
     * loginByPassword then runs with the account and password.
     */
    private void loginWithPassword() {
        final String trim = this.accountEditText.getText().toString();
        final String trim2 = this.passwordEditText.getText().toString();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        if (TextUtils.isEmpty(trim2)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_password_null));
            return;
        }
        if (!isProtocolChecked()) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_protocol_toast));
            return;
        }
        // Loading starts before the async work. Every error and failure callback below resets it
        // through showErrorAndResetButton.
        this.loginButton.showLoading();
        // Only the password's length is sent to the tracker, together with a fixed label, never
        // its text.
        EventTracker.trackPasswordInput("密码登录", trim2.length());
        LoginFlow.fetchDeviceId(getActivity(), new LoginFlow.TokenCallback() {
            @Override
            public final void onError(int i, String str2) {
                LoginFragment.this.showErrorAndResetButton(str2);
            }

            @Override
            public final void onTokenReady(String token) {
                // The device-id fetch is async, so the fragment may have lost its activity by the
                // time it completes. In that case the request is not sent.
                if (LoginFragment.this.getActivity() == null) {
                    return;
                }
                SdkApiClient.getInstance().loginByPassword(trim, trim2,
                        new ResponseCallback<UserInfo2>(LoginFragment.this.getActivity()) {
                            @Override
                            public final String getVerifyData(UserInfo2 accountInfo) {
                                // Called when the server asks for extra verification. It builds
                                // the ticket URL from the reply. If the step cannot be cancelled
                                // and a user token came back, it stores the login first. It then
                                // returns whatever LoginWaiter.startLoginAndWait gives for that
                                // page.
                                String ticketUrl = SdkApiClient.getInstance().ticketUrl(accountInfo.getUrl(), accountInfo.ticket);
                                if (!accountInfo.cancelable && !TextUtils.isEmpty(accountInfo.userToken)) {
                                    LoginFragment.saveLoginResult(LoginFragment.this.getActivity(), "", accountInfo);
                                }
                                return LoginWaiter.startLoginAndWait(LoginFragment.this.getActivity(), ticketUrl, accountInfo.cancelable);
                            }

                            @Override
                            public final void onFailure(int code, String message) {
                                LoginFragment.this.showErrorAndResetButton(message);
                            }

                            @Override
                            public final void onData(UserInfo2 accountInfo) {
                                // On success, the entry URL is cached, the result is stored and
                                // made current, and a "login_success_pwd" event is reported, all
                                // before the host is told.
                                LoginCache.saveEntryUrl(accountInfo);
                                LoginResult loginResult = LoginFragment.saveLoginResult(LoginFragment.this.getActivity(), "", accountInfo);
                                AnalyticsEvents.reportAccountEvent(accountInfo.gameUid, "login_success_pwd");
                                // Hands the result, converted using code 101, to the game and
                                // finishes the host activity.
                                LoginFragment.this.activity.onLoginSuccess(loginResult.convert(101));
                            }
                        });
            }
        });
    }

    /**
     * The current field text must be saved as phoneAccount before setText overwrites it. The field
     * then shows idAccount if one is remembered, or else a non-zero "prefer_id" once (for example
     * 12345 becomes "12345"), or else stays empty. The password field is cleared and the SMS
     * button is hidden (GONE). The forgot-password option and its divider are shown (VISIBLE).
     */
    private void switchToPasswordMode() {
        Editable text = this.accountEditText.getText();
        if (text != null) {
            this.phoneAccount = text.toString();
        }
        if (!TextUtils.isEmpty(this.idAccount)) {
            this.accountEditText.setText(this.idAccount);
        } else if (this.preferIdPending) {
            this.preferIdPending = false;
            Bundle arguments = getArguments();
            if (arguments != null) {
                int i = arguments.getInt("prefer_id");
                if (i != 0) {
                    this.accountEditText.setText("" + i);
                } else {
                    this.accountEditText.setText("");
                }
            } else {
                this.accountEditText.setText("");
            }
        } else {
            this.accountEditText.setText("");
        }
        this.accountEditText.setHint(R.string.mumu_sdk_input_mobile_or_id);
        this.passwordEditText.setHint(R.string.mumu_sdk_login_password_hint);
        this.passwordEditText.setText("");
        this.accountInputLayout.setAccountMode();
        this.passwordInputLayout.setPasswordMode();
        this.captchaButton.setVisibility(8);
        this.forgetPasswordDivider.setVisibility(0);
        this.forgetPasswordOption.setVisibility(0);
    }

    /**
     * Same checks and order as loginWithPassword, with the captcha-empty message in place of the
     * password one. The account and code are handed to SmsLoginCallback, which sends loginByMobile
     * once the device id is ready.
     */
    private void loginWithSms() {
        String trim = this.accountEditText.getText().toString();
        String trim2 = this.passwordEditText.getText().toString();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_account_null));
            return;
        }
        if (TextUtils.isEmpty(trim2)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_captcha_null));
            return;
        }
        if (!isProtocolChecked()) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_protocol_toast));
            return;
        }
        this.loginButton.showLoading();
        LoginFlow.fetchDeviceId(getActivity(), new SmsLoginCallback(this, trim, trim2));
    }

    /**
     * Mirrors switchToPasswordMode. It saves the field into idAccount, then shows phoneAccount, or
     * "prefer_mobile" once, or nothing. The second field is cleared and put in captcha mode, and
     * the forgot-password option and its divider are hidden.
     */
    private void switchToPhoneMode() {
        this.accountInputLayout.setPhoneNumberMode();
        Editable text = this.accountEditText.getText();
        if (text != null) {
            this.idAccount = text.toString();
        }
        if (!TextUtils.isEmpty(this.phoneAccount)) {
            this.accountEditText.setText(this.phoneAccount);
        } else if (this.preferMobilePending) {
            this.preferMobilePending = false;
            Bundle arguments = getArguments();
            if (arguments != null) {
                String string = arguments.getString("prefer_mobile");
                if (!TextUtils.isEmpty(string)) {
                    this.accountEditText.setText(string);
                } else {
                    this.accountEditText.setText("");
                }
            } else {
                this.accountEditText.setText("");
            }
        } else {
            this.accountEditText.setText("");
        }
        this.accountEditText.setHint(R.string.mumu_sdk_user_center_input_phone);
        this.passwordEditText.setHint(R.string.mumu_sdk_login_captcha_hint);
        this.passwordEditText.setText("");
        this.passwordInputLayout.setCaptchaMode();
        this.forgetPasswordDivider.setVisibility(8);
        this.forgetPasswordOption.setVisibility(8);
    }

    /**
     * Always consumes the press. With from == 2 it steps back; otherwise it reports a cancelled
     * login to the host with the cancel message.
     */
    @Override
    public boolean onBackPressed() {
        if (this.from == 2) {
            this.activity.navigateBack();
            return true;
        }
        this.activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every call, so the throttle callbacks see the time of the latest view creation
        // even when the view is reused.
        this.createTime = SystemClock.elapsedRealtime();
        // The else branch handles a cached view. endViewTransition ends any pending removal
        // animation, then the view is removed from its old parent, because Android refuses to add
        // a view that still has a parent.
        if (this.rootView == null) {
            boolean hasPreferredAccount = false;
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_sign_in_up, container, false);
            TitleBarView titleBarView = (TitleBarView) this.rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBarView.showCloseButton();
            // Unlike back, close always cancels the login and also finishes the host activity.
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LoginFragment.this.activity.onLoginCancel(LoginFragment.this.getString(R.string.mumu_sdk_login_cancel));
                    LoginFragment.this.activity.finish();
                }
            });
            // A client feature flag can hide the close button, leaving back as the only way out of
            // the screen.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }
            RadioGroup radioGroup = (RadioGroup) this.rootView.findViewById(R.id.mumu_sdk_subtitle_group);
            // This listener is set before the tab is checked near the end of this method, so that
            // initial setChecked runs onLoginTypeChanged and fills the inputs.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    LoginFragment.this.onLoginTypeChanged(checkedId);
                }
            });
            this.phoneLoginTab = (RadioButton) this.rootView.findViewById(R.id.mumu_sdk_subtitle_1);
            this.phoneLoginTab.setText(R.string.mumu_sdk_sign_in_with_phone);
            this.passwordLoginTab = (RadioButton) this.rootView.findViewById(R.id.mumu_sdk_subtitle_2);
            this.passwordLoginTab.setText(R.string.mumu_sdk_sign_in_with_password);
            this.wechatLoginTab = (TextView) this.rootView.findViewById(R.id.mumu_sdk_subtitle_3);
            this.wechatLoginTab.setText(R.string.mumu_sdk_sign_in_with_wechat);
            this.wechatLoginTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LoginFragment.this.openWechatLogin();
                }
            });
            this.protocolView = (ProtocolCheckBoxView) this.rootView.findViewById(R.id.mumu_sdk_login_protocol_view);
            this.accountInputLayout = (MuMuEditTextLayout) this.rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
            ViewGroup.LayoutParams layoutParams = this.accountInputLayout.getLayoutParams();
            layoutParams.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            this.accountInputLayout.setLayoutParams(layoutParams);
            this.passwordInputLayout = (MuMuEditTextLayout) this.rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
            ViewGroup.LayoutParams layoutParams2 = this.passwordInputLayout.getLayoutParams();
            layoutParams2.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            this.passwordInputLayout.setLayoutParams(layoutParams2);
            this.accountEditText = (EditText) this.accountInputLayout.findViewById(R.id.mumu_sdk_input_edittext);
            ViewGroup.LayoutParams layoutParams3 = this.accountEditText.getLayoutParams();
            layoutParams3.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            int dimension = (int) getResources().getDimension(R.dimen.mumu_sdk_item_margin_small);
            this.accountEditText.setLayoutParams(layoutParams3);
            // Both fields get the small item margin as top and bottom padding and keep their side
            // padding.
            this.accountEditText.setPadding(this.accountEditText.getPaddingLeft(), dimension, this.accountEditText.getPaddingRight(), dimension);
            this.accountEditText.setTextSize(0, (float) ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            this.accountEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    LoginFragment.this.updateLoginButtonState();
                }
            });
            this.passwordEditText = (EditText) this.passwordInputLayout.findViewById(R.id.mumu_sdk_input_edittext);
            ViewGroup.LayoutParams layoutParams4 = this.passwordEditText.getLayoutParams();
            layoutParams4.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            this.passwordEditText.setLayoutParams(layoutParams4);
            int dimension3 = (int) getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha);
            // The password field starts with the captcha-width right padding. onLoginTypeChanged
            // changes it to match the tab that gets checked.
            this.passwordEditText.setPadding(this.passwordEditText.getPaddingLeft(), dimension, dimension3, dimension);
            this.passwordEditText.setTextSize(0, (float) ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            this.passwordEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    LoginFragment.this.updateLoginButtonState();
                }
            });
            // The account layout's own SMS button is resized but hidden. Only the one inside the
            // second layout becomes captchaButton.
            MuMuCaptchaButton smsButton = (MuMuCaptchaButton) this.accountInputLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams layoutParams5 = smsButton.getLayoutParams();
            layoutParams5.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
            smsButton.setLayoutParams(layoutParams5);
            smsButton.setTextSize(0, (float) ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            smsButton.setVisibility(8);
            MuMuCaptchaButton smsButton2 = (MuMuCaptchaButton) this.passwordInputLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams layoutParams6 = smsButton2.getLayoutParams();
            layoutParams6.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
            smsButton2.setTextSize(0, (float) ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            smsButton2.setLayoutParams(layoutParams6);
            // The SMS button is bound to the account field with the "login" scene, linked to the
            // protocol checkbox and marked for the login flow before it is stored as
            // captchaButton.
            smsButton2.bindAccountInput(this.accountEditText, "login");
            smsButton2.setProtocolCheckboxListener(this.protocolView);
            smsButton2.markLoginFlow();
            this.captchaButton = smsButton2;
            this.signUpOption = (TextView) this.rootView.findViewById(R.id.mumu_sdk_sign_option);
            // Sign-up requires the protocol box. It clears the password field, then opens
            // SignUpPasswordFragment under the name "SignUpQuicklyFragment".
            ViewUtils.setThrottledClickListener(this.signUpOption, new ViewUtils.ThrottledClickCallback() {
                @Override
                public final void onThrottledClick() {
                    if (!LoginFragment.this.isProtocolChecked()) {
                        ToastUtils.showPlainMessage(LoginFragment.this.getString(R.string.mumu_sdk_login_protocol_toast));
                        return;
                    }
                    LoginFragment.this.passwordEditText.setText("");
                    AnalyticsEvents.trackEvent("sign_quick_clicked");
                    LoginFragment.this.activity.showFragmentNamed(new SignUpPasswordFragment(), true, "SignUpQuicklyFragment");
                }

                @Override
                public final long getIntervalMillis() {
                    return LoginFragment.this.createTime;
                }
            });
            this.forgetPasswordDivider = this.rootView.findViewById(R.id.mumu_sdk_divider_2);
            this.forgetPasswordOption = (TextView) this.rootView.findViewById(R.id.mumu_sdk_sign_option_2);
            // Clears the password field before opening the forgot-password page. This option is
            // visible only on the password tab.
            ViewUtils.setThrottledClickListener(this.forgetPasswordOption, new ViewUtils.ThrottledClickCallback() {
                @Override
                public final void onThrottledClick() {
                    LoginFragment.this.passwordEditText.setText("");
                    LoginFragment.this.openForgetPassword();
                }

                @Override
                public final long getIntervalMillis() {
                    return LoginFragment.this.createTime;
                }
            });
            this.shareLoginOption = (TextView) this.rootView.findViewById(R.id.mumu_sdk_sign_jump_to_share_login_page);
            // Clears the password field. With from == 2 it steps back instead of opening a new
            // share-login page.
            ViewUtils.setThrottledClickListener(this.shareLoginOption, new ViewUtils.ThrottledClickCallback() {
                @Override
                public final void onThrottledClick() {
                    LoginFragment.this.passwordEditText.setText("");
                    if (LoginFragment.this.from == 2) {
                        LoginFragment.this.activity.navigateBack();
                        return;
                    }
                    LoginFragment.this.openShareLogin();
                }

                @Override
                public final long getIntervalMillis() {
                    return LoginFragment.this.createTime;
                }
            });
            View findViewById = this.rootView.findViewById(R.id.mumu_sdk_input_button_layout);
            findViewById.setPadding(0, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_BUTTON_MARGIN, false), 0, 0);
            this.loginButton = (MuMuLoadingButton) this.rootView.findViewById(R.id.mumu_sdk_input_button);
            ViewGroup.LayoutParams layoutParams7 = this.loginButton.getLayoutParams();
            layoutParams7.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
            this.loginButton.setLayoutParams(layoutParams7);
            this.loginButton.setText(R.string.mumu_sdk_login_button);
            // Focus is cleared from both fields first, then the action is chosen by the checked
            // tab. If neither tab is checked, the click does nothing.
            this.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    LoginFragment.this.accountEditText.clearFocus();
                    LoginFragment.this.passwordEditText.clearFocus();
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == LoginFragment.this.phoneLoginTab.getId()) {
                        LoginFragment.this.loginWithSms();
                    } else if (checkedRadioButtonId == LoginFragment.this.passwordLoginTab.getId()) {
                        LoginFragment.this.loginWithPassword();
                    }
                }
            });
            // hasPreferredAccount is true when "prefer_mobile" is not empty or "prefer_id" is not
            // 0. The password tab is chosen only when there is an id but no mobile. For example,
            // prefer_mobile null and prefer_id 42 give idAccount "42" on the password tab. With no
            // arguments at all, the password tab is chosen.
            Bundle arguments = getArguments();
            boolean selectPasswordTab;
            if (arguments != null) {
                this.useDefaultAccount = arguments.getBoolean("default_account", true);
                this.from = arguments.getInt("from", 0);
                this.phoneAccount = arguments.getString("prefer_mobile");
                this.sharedPageAccount = arguments.getString("extra_shared_page_account", "");
                int i = arguments.getInt("prefer_id");
                if (i != 0) {
                    this.idAccount = "" + i;
                }
                if (TextUtils.isEmpty(this.phoneAccount) && i == 0) {
                    hasPreferredAccount = false;
                } else {
                    hasPreferredAccount = true;
                }
                if (!TextUtils.isEmpty(this.phoneAccount) || TextUtils.isEmpty(this.idAccount)) {
                    selectPasswordTab = false;
                } else {
                    selectPasswordTab = true;
                }
            } else {
                selectPasswordTab = true;
            }
            // Without a preferred account, prefill from the last signed-in account
            if (!hasPreferredAccount && this.useDefaultAccount) {
                LoginResult lastLogin = UserManager.getInstance().getLastLoginResult();
                if (lastLogin != null) {
                    // A password sign-in fills idAccount with the uid and forces the password tab.
                    // Otherwise the stored mobile fills phoneAccount and the tab stays as chosen.
                    // Results stored by saveLoginResult always take the first branch.
                    if (lastLogin.isLastSignInWithPassword()) {
                        this.idAccount = "" + lastLogin.getUid();
                        selectPasswordTab = true;
                    } else {
                        this.phoneAccount = lastLogin.getMobile();
                    }
                }
            }
            // A shared-page account overrides everything above, including the last login.
            if (!TextUtils.isEmpty(this.sharedPageAccount)) {
                this.idAccount = this.sharedPageAccount;
                selectPasswordTab = true;
            }
            // Checking the tab fires the group listener, which fills the account field from the
            // remembered values.
            RadioButton radioButton = selectPasswordTab ? this.passwordLoginTab : this.phoneLoginTab;
            radioButton.setChecked(true);
            this.protocolView.setProtocolContentClickListener(new ProtocolCheckBoxView.ProtocolContentClickListener() {
                @Override
                public final void onContentClick(String scene) {
                    LoginFragment.this.openProtocolPage(scene);
                }
            });
        } else {
            ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
            if (viewGroup != null) {
                viewGroup.endViewTransition(this.rootView);
                viewGroup.removeView(this.rootView);
            }
        }
        // Runs for both new and reused views, so the button state matches whatever text the fields
        // hold.
        updateLoginButtonState();
        // Unregistering first means repeated onCreateView calls on a reused view leave one
        // registration, which onDestroy removes.
        GlobalLogs.global.unregister(this);
        GlobalLogs.global.register(this);
        return this.rootView;
    }

    /**
     * Removes the fragment's GlobalLogs registration when it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalLogs.global.unregister(this);
    }

    @MethodTag("PaTokenInvalid")
    public void onEvent(ThrowingStub stub) {
        if (stub != null) {
            stub.getValue();
            throw null;
        }
    }
}
