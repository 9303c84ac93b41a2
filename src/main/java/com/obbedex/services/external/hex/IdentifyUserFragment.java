/*
 * Hosts an identity-check screen that asks the signed-in user for either an SMS captcha or the
 * account password, verifies it through SdkApiClient, and then opens the fragment class whose name
 * arrived as "next_fragment". The static open helpers read the current UserProfile, pick a
 * verification mode and a follow-up screen, and pack them into the argument Bundle; some of them
 * open another screen directly when this check does not apply. onCreateView reads those arguments
 * back, sets up the shared InputFragment layout for captcha or password mode, and wires the submit
 * button. A successful check returns a ticket, which openNextFragment writes into that same
 * Bundle, with any entered password, before showing the next screen.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

public class IdentifyUserFragment extends InputFragment {
    /**
     * Purpose string from the "identify_aim" argument; it picks the SMS scene in setupCaptchaView
     * and is sent with checkPassword.
     */
    private String identifyAim;
    /**
     * Both views are looked up in onCreateView after the mode setup; the submit methods and the
     * text watcher read them.
     */
    private MuMuLoadingButton submitButton;
    private EditText inputEditText;

    // 身份验证用途mobi_change:更改手机号 pay_psw_change:修改支付密码 weixin_bind:绑定微信
    private static final String IDENTIFY_AIM_MOBI_CHANGE = "mobi_change";
    private static final String IDENTIFY_AIM_PAY_PSW_CHANGE = "pay_psw_change";
    private static final String IDENTIFY_AIM_WEIXIN_BIND = "weixin_bind";


    // 身份验证方式， IDENTIFY_VIA_MOBILE:验证码 IDENTIFY_VIA_PASSWORD:密码
    private static final int IDENTIFY_VIA_MOBILE = 0;
    private static final int IDENTIFY_VIA_PASSWORD = 1;


    /**
     * Puts this check in front of WechatLoginFragment for binding and shows nothing when there is
     * no current profile; SMS is preferred when a mobile is bound, otherwise the password is used.
     */
    static void openWechatBind(BaseActivity activity) {
        UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo2 == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 2);

        bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_wechat_title);
        bundle.putString("identify_aim", IDENTIFY_AIM_WEIXIN_BIND);
        bundle.putString("title_hint",
            activity.getString(R.string.mumu_sdk_user_center_identify_bind_wechat_hint));
        bundle.putString(BaseFragment.formTagKey, "AccountManageFragment");

        bundle.putString("next_fragment", WechatLoginFragment.class.getName());
        bundle.putInt("from", 2);

        // With neither a bound mobile nor a password, no identify_type is stored, and
        // onCreateView's getInt then reads 0, which is captcha mode.
        if (userInfo2.isBindMobile()) {
            bundle.putInt("identify_type", IDENTIFY_VIA_MOBILE);
        } else if (userInfo2.isSetPsw()) {
            bundle.putInt("identify_type", IDENTIFY_VIA_PASSWORD);
        }

        IdentifyUserFragment afragment = new IdentifyUserFragment();
        afragment.setArguments(bundle);
        activity.showFragmentNamed(afragment, true, "IdentifyUserFragment");
    }

    /**
     * The wording follows isSetPsw (modify versus set). Users with a mobile go straight to
     * SetPasswordWithSmsFragment; the rest get a password check here that leads to
     * ChangePasswordFragment.
     */
    static void openSetPassword(BaseActivity activity) {
        UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        Bundle bundle = new Bundle();

        // A null profile is handled like one with no password and no mobile, so it gets the
        // set-password wording and the password-check path.
        if (userInfo2 != null && userInfo2.isSetPsw()) {
            bundle.putInt("title", R.string.mumu_sdk_user_center_modify_password);
            bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_modify_password);
            bundle.putBoolean("update_psw", true);
        } else {
            bundle.putInt("title", R.string.mumu_sdk_user_center_set_pw_title);
            bundle.putInt("center_title_id",
                R.string.mumu_sdk_user_center_set_pw_title);
            bundle.putBoolean("update_psw", false);
        }


        Fragment fragment;
        String tagName;
        if (userInfo2 != null && !TextUtils.isEmpty(userInfo2.getMobile())) {
            // 如果有手机号
            bundle.putInt("theme", 2);
            fragment = new SetPasswordWithSmsFragment();
            tagName = "SetPasswordWithSmsCodeFragment";
        } else {
            // 如果没手机号则通过密码验证
            bundle.putInt("theme", 2);
            // This type value reaches ChangePasswordFragment because openNextFragment passes this
            // same Bundle on.
            bundle.putInt("identify_type", IDENTIFY_VIA_PASSWORD);
            bundle.putString("title_hint",
                activity.getString(R.string.mumu_sdk_user_center_identify_update_psw_hint));
            bundle.putString(formTagKey, "AccountManageFragment");
            bundle.putString("next_fragment", ChangePasswordFragment.class.getName());
            bundle.putString("type", "type_update_psw_by_psw");
            bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_modify_password);

            fragment = new IdentifyUserFragment();
            tagName = "IdentifyUserFragment";
        }

        fragment.setArguments(bundle);
        activity.showFragmentNamed(fragment, true, tagName);

    }

    /**
     * Takes the first route that applies: re-entering the existing pay password (unless skipPayPsw
     * is set), then SMS or login-password verification here, then WechatLoginFragment.
     */
    public static void openModifyPayPsw(BaseActivity activity, String formTag, boolean skipPayPsw) {
        UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo2 == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(BaseFragment.formTagKey, formTag);
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id",
            userInfo2.isSetPayPsw() ?
                R.string.mumu_sdk_user_center_modify_pay_password :
                R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);


        Fragment fragment;
        String tagName;

        // skipPayPsw turns this route off even when a pay password exists, so the later branches
        // decide.
        if (!skipPayPsw && userInfo2.isSetPayPsw()) {
            bundle.putString("type", "type_update_pay_psw");
            tagName = "IdentifyPayPswFragment";
            fragment = new VerifyPayPswFragment();

        } else if (userInfo2.isBindMobile() || userInfo2.isSetPsw()) {
            String inputHint = activity.getString(R.string.mumu_sdk_identify_yourself);
            // mobile stays empty unless the profile has a number, and the empty check below then
            // chooses password verification; a user with only a login password gets the
            // update-password hint.
            String mobile = "";
            if (userInfo2.getMobile() != null) {
                mobile = userInfo2.getMobile();
                inputHint += "，" + mobile;
            }

            bundle.putInt("theme", 2);
            tagName = "IdentifyUserFragment";
            if (TextUtils.isEmpty(mobile)) {
                bundle.putString("title_hint",
                    activity.getString(R.string.mumu_sdk_user_center_identify_update_psw_hint));
                bundle.putInt("identify_type", IDENTIFY_VIA_PASSWORD);
            } else {
                bundle.putString("title_hint", inputHint);
                bundle.putInt("identify_type", IDENTIFY_VIA_MOBILE);
            }

            bundle.putString("type", "type_update_pay_psw");
            bundle.putInt("center_title_id",
                userInfo2.isSetPayPsw() ?
                    R.string.mumu_sdk_user_center_modify_pay_password :
                    R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);
            bundle.putString("identify_aim", IDENTIFY_AIM_PAY_PSW_CHANGE);
            bundle.putString("next_fragment", ChangePasswordFragment.class.getName());
            fragment = new IdentifyUserFragment();

        } else if (userInfo2.isBindWechat()) {
            tagName = "WechatQrcodeFragment";
            fragment = new WechatLoginFragment();
            bundle.putString(formTagKey, formTag);
            bundle.putInt("from", 3);
            bundle.putString("verify_type", "pay_psw_change");
        } else {
            // No usable verification method exists, so no fragment is created and nothing is
            // shown.
            return;
        }

        fragment.setArguments(bundle);
        activity.showFragmentNamed(fragment, true, tagName);
    }

    /**
     * Verifies identity before BindPhoneFragment2: by SMS to the current number when one exists,
     * otherwise by password; a null profile or a missing number both lead to the password path.
     */
    static void openBindPhoneIdentify(BaseActivity activity) {
        UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());

        String mobile = "";
        if (userInfo2 != null && userInfo2.getMobile() != null) {
            mobile = userInfo2.getMobile();
        }

        Bundle bundle = new Bundle();

        if (TextUtils.isEmpty(mobile)) {
            bundle.putInt("identify_type", IDENTIFY_VIA_PASSWORD);
            bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_input_bind_phone);
            bundle.putString("title_hint",
                activity.getString(R.string.mumu_sdk_user_center_identify_bind_phone_hint));
        } else {
            bundle.putInt("identify_type", IDENTIFY_VIA_MOBILE);
            bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_go_to_change_phone);
            bundle.putString("title_hint",
                activity.getString(R.string.mumu_sdk_identify_yourself) + "，" + mobile);
            bundle.putString(formTagKey, "AccountMobileFragment");
        }


        bundle.putInt("bind_type", 2);
        bundle.putInt("theme", 2);
        bundle.putString("next_fragment", BindPhoneFragment2.class.getName());
        // An empty aim makes setupCaptchaView fall through to the mobi_change scene, and it is the
        // aim checkPassword receives.
        bundle.putString("identify_aim", "");

        IdentifyUserFragment afragment = new IdentifyUserFragment();
        afragment.setArguments(bundle);
        activity.showFragmentNamed(afragment, true, "IdentifyUserFragment");
    }


    //===================密码验证相关===========================
    void setupPasswordInput(Bundle bundle) {
        // Defaults to "" so the equals check below also works when the tag is absent.
        String formTag = bundle.getString(BaseFragment.formTagKey, "");

        lockEditText();
        resetEditTextLayouts();

        bindTitleBar(rootView);
        if (formTag.equals("AccountManageFragment")) {
            hideSubtitle();
        }

        MuMuEditTextLayout editTextLayout1 =
            (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        // Only the second input row is used; the first row is hidden in both modes.
        editTextLayout1.setVisibility(View.GONE);

        MuMuEditTextLayout editTextLayout2 = (MuMuEditTextLayout) rootView
            .findViewById(R.id.mumu_sdk_edittext_layout_2);
        EditText passwordEditText =
            (EditText) editTextLayout2.findViewById(R.id.mumu_sdk_input_edittext);
        passwordEditText.setHint(R.string.mumu_sdk_input_pswd_to_identify);

        editTextLayout2.setPasswordMode();
    }

    /**
     * oldPassword is null after captcha verification. ChangePasswordFragment gets theme, ticket
     * and old_psw added; any other target gets old_pswd, old_psw and ticket, and type is
     * overwritten with type_update_psw_by_psw. This fragment's own argument Bundle is changed and
     * handed on.
     */
    void openNextFragment(String oldPassword, String ticket) {
        Bundle arguments = getArguments();
        String nextFragment =
            arguments != null ? arguments.getString("next_fragment") : null;

        // Without a next_fragment argument nothing is opened.
        if (TextUtils.isEmpty(nextFragment)) {
            return;
        }

        String tagName = null;
        Fragment fragment = null;
        Class targetClass = null;
        // Lookup and instantiation failures are only logged; fragment then stays null and the
        // final block is skipped.
        try {
            targetClass = Class.forName(nextFragment);
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }

        if (targetClass != null) {
            try {
                if (nextFragment.equals(ChangePasswordFragment.class.getName())) {
                    fragment = new ChangePasswordFragment();

                    arguments.putInt("theme", 2);
                    arguments.putString("ticket", ticket);
                    arguments.putString("old_psw", oldPassword);
                    fragment.setArguments(arguments);

                    tagName = "ModifyPswFragment";
                } else if (nextFragment.equals(VerifyPayPswFragment.class.getName())) {
                    tagName = "IdentifyPayPswFragment";
                    // newInstance needs an accessible no-argument constructor, and a class that is
                    // not a Fragment ends in the ClassCastException clause; other targets keep a
                    // null tagName.
                    fragment = (Fragment) targetClass.newInstance();
                } else {
                    fragment = (Fragment) targetClass.newInstance();
                }

            } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
                Logger.logException(e);
            }
        }

        if (fragment != null) {
            if (!(fragment instanceof ChangePasswordFragment)) {
                arguments.putString("old_pswd", oldPassword);
                arguments.putString("old_psw", oldPassword);
                arguments.putString("type", "type_update_psw_by_psw");
                arguments.putString("ticket", ticket);
                fragment.setArguments(arguments);
            }

            if (!(fragment instanceof ChangePasswordFragment)) {
                // BindPhoneFragment2 is opened on top and keeps this screen in the back stack.
                // VerifyPayPswFragment and WechatLoginFragment also keep it. Any other target
                // first pops this screen so back does not return here.
                if (fragment instanceof BindPhoneFragment2) {
                    activity.showFragmentNamed(fragment,
                        true, "BindPhoneFragment");
                    return;
                } else if (!(fragment instanceof VerifyPayPswFragment) &&
                    !(fragment instanceof WechatLoginFragment)) {
                    // Removes the back-stack entries up to and including this screen's tag before
                    // the next screen is shown.
                    activity.popBackStackInclusive("IdentifyUserFragment");
                }
            }

            activity.showFragmentNamed(fragment, true, tagName);
        }
    }


    //===================验证码相关===========================
    void setupCaptchaView(Bundle bundle) {
        bindTitleBar(rootView);
        lockEditText();

        MuMuEditTextLayout editTextLayout1 = (MuMuEditTextLayout) rootView
            .findViewById(R.id.mumu_sdk_edittext_layout_1);
        editTextLayout1.setVisibility(View.GONE);

        String inputHint = this.getString(R.string.mumu_sdk_identify_yourself);
        UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo2 != null && userInfo2.getMobile() != null) {
            String mobile = userInfo2.getMobile();
            inputHint += "，" + mobile;
        }
        // onCreateView sets the subtitle hint again after this method returns, so its title_hint
        // argument, or "", is what stays visible.
        setSubtitleHint(inputHint);

        resetEditTextLayouts();
        MuMuEditTextLayout editTextLayout2 = (MuMuEditTextLayout) rootView
            .findViewById(R.id.mumu_sdk_edittext_layout_2);
        EditText captchaEditText =
            (EditText) editTextLayout2.findViewById(R.id.mumu_sdk_input_edittext);
        captchaEditText.setHint(R.string.mumu_sdk_login_captcha_hint);
        editTextLayout2.setCaptchaMode();

        final MuMuCaptchaButton inputSmsButton =
            (MuMuCaptchaButton) editTextLayout2.findViewById(R.id.mumu_sdk_input_sms_btn);
        inputSmsButton.setVisibility(View.VISIBLE);

        applyCaptchaPadding(captchaEditText);

        // The SMS scene follows identifyAim: pay_psw_change and weixin_bind map to themselves, and
        // any other value, including "", uses mobi_change.
        if (identifyAim.equals(IDENTIFY_AIM_PAY_PSW_CHANGE)) {
            inputSmsButton.setSceneAndEnable(IDENTIFY_AIM_PAY_PSW_CHANGE);
        } else if (identifyAim.equals(IDENTIFY_AIM_WEIXIN_BIND)) {
            inputSmsButton.setSceneAndEnable(IDENTIFY_AIM_WEIXIN_BIND);
        } else {
            inputSmsButton.setSceneAndEnable(IDENTIFY_AIM_MOBI_CHANGE);
        }
    }


    /**
     * Sends the typed password with identifyAim to checkPassword. On success the returned ticket
     * and the password go to openNextFragment; on failure loading stops and the server message is
     * shown. Empty input only shows a toast.
     */
    void submitPassword() {
        // 获取密码验证重新设置
        Editable pswEditable = inputEditText.getText();
        final String oldPassword = pswEditable != null ? pswEditable.toString() : null;

        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_login_error_password_null));
        } else {
            // Loading is cleared only in onFailure; on success it stays on while the next screen
            // opens.
            submitButton.showLoading();
            SdkApiClient.getInstance().checkPassword(oldPassword, identifyAim,
                new ResponseCallback<TicketRequest>(activity) {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        submitButton.hideLoading();
                        ToastUtils.showPlain(activity, message);
                    }

                    @Override
                    public void onData(TicketRequest data) {
                        openNextFragment(oldPassword, data.ticket);
                    }
                });
        }
    }

    /**
     * Same flow for the SMS code through verifyUserMobile, except no aim is sent and
     * openNextFragment receives a null password.
     */
    void submitCaptcha() {
        Editable captchaEditable = inputEditText.getText();
        String captcha = captchaEditable != null ? captchaEditable.toString() : "";

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_login_error_captcha_null);
        } else {
            submitButton.showLoading();
            SdkApiClient.getInstance().verifyUserMobile(captcha,
                new ResponseCallback<TicketRequest>(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        submitButton.hideLoading();
                        ToastUtils.showPlain(getActivity(), message);
                    }

                    @Override
                    public void onData(TicketRequest data) {
                        openNextFragment(null, data.ticket);
                    }
                });
        }
    }


    /**
     * Mode setup runs before the subtitle calls, which overwrite any hint it set. Only afterwards
     * are the input and the submit button looked up and wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int identifyType = IDENTIFY_VIA_MOBILE;
        int centerTitleId = -1;
        String titleHint = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            // identifyAim must be set here, before setupCaptchaView reads it.
            identifyAim = arguments.getString("identify_aim");
            // A missing identify_type reads as 0, which is captcha mode.
            identifyType = arguments.getInt("identify_type");
            // The subtitle comes from the "title" key, which among the helpers here only
            // openSetPassword puts; the -1 default hides the subtitle.
            centerTitleId = arguments.getInt("title", -1);
            titleHint = arguments.getString("title_hint", "");
        }

        //设置验证方式
        if (identifyType != IDENTIFY_VIA_PASSWORD) {
            setupCaptchaView(arguments);
        } else {
            setupPasswordInput(arguments);
        }


        if (centerTitleId != -1) {
            setSubtitle(centerTitleId);
        } else {
            hideSubtitle();
        }

        if (!TextUtils.isEmpty(titleHint)) {
            setSubtitleHint(titleHint);
        } else {
            setSubtitleHint("");
        }

        //======布局设置============================
        MuMuEditTextLayout editTextLayout1 = rootView
            .findViewById(R.id.mumu_sdk_edittext_layout_1);
        EditText editText1 = editTextLayout1.findViewById(R.id.mumu_sdk_input_edittext);
        MuMuEditTextLayout editTextLayout2 = rootView
            .findViewById(R.id.mumu_sdk_edittext_layout_2);
        inputEditText = (EditText) editTextLayout2.findViewById(R.id.mumu_sdk_input_edittext);

        submitButton = rootView.findViewById(R.id.mumu_sdk_input_button);
        submitButton.setText(R.string.mumu_sdk_alert_confirm);
        // The button starts disabled and the watcher below enables it whenever the input is
        // non-empty.
        submitButton.setEnabled(false);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(s != null && !TextUtils.isEmpty(s.toString()));
            }
        });

        //==========按键监听===============
        final int finalIdentifyType = identifyType;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIdentifyType != IDENTIFY_VIA_PASSWORD) {
                    EventTracker.trackFunctionButtonClick("手机号码", "手机号码-更改手机号码-验证码验证");
                    submitCaptcha();
                } else {
                    submitPassword();
                }
            }
        });

        EventTracker.trackFunctionPageView("手机号码认证");
        return view;
    }


}
