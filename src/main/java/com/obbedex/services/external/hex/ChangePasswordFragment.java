/*
 * 重设密码 screen where the user types a new password twice and submits it through one of several
 * server routes chosen by the "type" argument. onCreateView copies the bundle arguments into
 * fields before initViews runs, because initViews, submit and navigateToTarget all branch on type
 * and backTag. submit checks that both entries match, shows the button spinner and calls the
 * matching update method. Each failure callback hides the spinner and toasts the server message so
 * the user can retry. Most success callbacks update the cached profile or account flags and then
 * leave through finishFlow, which either returns to the payment state or pops the back stack via
 * navigateToTarget.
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
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

//重设密码
public class ChangePasswordFragment extends InputFragment implements BackPressListener2 {

    // 输入框
    private EditText passwordInput;
    private EditText confirmInput;

    private MuMuLoadingButton loadingButton;

    /**
     * Selects input mode, submit route and back target; an empty or unrecognized value matches no
     * submit case, so no request is sent.
     */
    private String type = "";
    // 验证码
    private String smsCode = "";

    // 旧密码
    private String oldPassword = "";

    // 手机号
    private String mobile = "";

    /**
     * Passed both to changePayPassword and to changePasswordByTicket, so both routes depend on the
     * caller supplying it.
     */
    private String ticket = "";
    /**
     * Compared against "fragment_tag_goods_info" to decide whether finishing returns to the
     * payment state and which fragment the back stack unwinds to.
     */
    private String backTag = "";


    /**
     * Old-password route; success goes through onPasswordUpdated, which sets the local
     * has-password flags before navigating away.
     */
    private void updatePasswordByPsw(String psw) {
        SdkApiClient.getInstance().changePasswordByOld(oldPassword, psw, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {
                loadingButton.hideLoading();
                ToastUtils.showPlain(getActivity(), message);
            }

            @Override
            public void onData(BaseResponse result) {
                onPasswordUpdated();
            }
        });
    }

    /**
     * Same flow as updatePasswordByPsw but authorised by the smsCode taken from the arguments
     * instead of the old password.
     */
    private void updatePasswordBySms(String psw) {
        SdkApiClient.getInstance().changePasswordByMobileCode(smsCode, psw, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {
                loadingButton.hideLoading();
                ToastUtils.showPlain(getActivity(), message);
            }

            @Override
            public void onData(BaseResponse result) {
                onPasswordUpdated();
            }
        });
    }




    /**
     * Requires type to be set already, since the hints, input kinds and title-bar behaviour below
     * branch on it.
     */
    private void initViews(View root) {
        Bundle args = getArguments();
        if (args != null) {
            int title_res_id = args.getInt("center_title_id", -1);
            View.OnClickListener onBackClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToTarget();
                }
            };
            // A title id of -1 means none was passed, so the change-password title is used; the
            // title bar is only shown when arguments exist.
            showCenterTitleBar(root, title_res_id == -1 ? R.string.mumu_sdk_user_center_change_pw : title_res_id, onBackClickListener);
        }
        // 初始化输入模式和副标题
        setInputMode(0);
        resetEditTextLayouts();
        hideSubtitle();
        setSubtitleHintResId(R.string.mumu_sdk_user_center_bind_account_tip);

        //输入新密码
        MuMuEditTextLayout passwordLayout = (MuMuEditTextLayout) root.findViewById(R.id.mumu_sdk_edittext_layout_1);//密码框
        passwordInput = (EditText) passwordLayout.findViewById(R.id.mumu_sdk_input_edittext);//密码输入控件
        // Both pay-password types switch the field to numeric entry; every other type uses a
        // masked text password field.
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            passwordLayout.resetToNumberInput();
            passwordInput.setHint(R.string.mumu_sdk_login_input_pay_pw);
            EventTracker.trackFunctionButtonClick("支付密码", "支付密码-通过身份验证");
        } else {
            passwordLayout.setPasswordMode();
            passwordInput.setHint(R.string.mumu_sdk_login_input_pw);
        }

        //监听密码输入框，若密码为空，确认按钮不可点击
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every keystroke so the confirm button tracks whether both fields
                // are filled.
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //再次输入新密码
        MuMuEditTextLayout confirmLayout = (MuMuEditTextLayout) root.findViewById(R.id.mumu_sdk_edittext_layout_2);
        confirmInput = (EditText) confirmLayout.findViewById(R.id.mumu_sdk_input_edittext);
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            confirmLayout.resetToNumberInput();
            confirmInput.setHint(R.string.mumu_sdk_login_input_pay_pw_again);
        } else {
            confirmLayout.setPasswordMode();
            confirmInput.setHint(R.string.mumu_sdk_login_input_pw_again);
        }

        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //通过前面的验证后最终提交按钮
        loadingButton = (MuMuLoadingButton) root.findViewById(R.id.mumu_sdk_input_button);
        loadingButton.setText(R.string.mumu_sdk_alert_confirm);
        loadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // In the forgot-password flow the title bar cancels the whole login and finishes the
        // activity instead of stepping back through navigateToTarget.
        if (type.equals("type_forget_psw")) {
            TextView sign_option = (TextView) root.findViewById(R.id.mumu_sdk_sign_option);
            sign_option.setText(R.string.mumu_sdk_back_to_sign_in_page);
            sign_option.setVisibility(View.VISIBLE);
            bindTitleBarListener(root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
                    activity.finish();
                }
            });
        } else {
            bindTitleBar(root);
        }

        // Runs once after loadingButton is assigned, leaving the button disabled because both
        // fields start empty.
        updateConfirmButton();
    }


    /**
     * Pay-password route authorised by ticket; on success it picks the toast, marks the profile as
     * having a pay password, saves it and leaves through finishFlow.
     */
    private void updatePayPassword(String psw) {
        SdkApiClient.getInstance().changePayPassword(ticket, psw, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {
                loadingButton.hideLoading();
                ToastUtils.showPlain(getActivity(), message);
            }

            @Override
            public void onData(BaseResponse result) {
                UserProfile profile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUid());
                if (null != profile) {
                    // Read before the flag is set below, so true means an existing pay password
                    // was modified and false means one was set for the first time; no toast
                    // appears without a profile.
                    if (profile.isSetPayPsw()) {
                        EventTracker.trackFunctionButtonClick("支付密码", "支付密码-修改支付密码成功");
                        ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_user_center_pw_modify_success));
                    } else {
                        ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_set_empty_pay_password_success));
                    }
                }
                if (null != profile) {
                    profile.setSetPayPsw(true);
                    UserManager.getInstance().saveUserProfile(profile);
                }

                finishFlow();
            }
        });
    }

    /**
     * 未登录条件下重设密码
     */
    private void resetPassword(String psw) {
        // Uses mobile plus smsCode rather than a session, and on success only navigates back,
        // touching no cached profile or account.
        SdkApiClient.getInstance().resetPasswordByMobileCode(mobile, smsCode, psw, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {
                loadingButton.hideLoading();
                ToastUtils.showPlain(getActivity(), message);
            }

            @Override
            public void onData(BaseResponse result) {
                activity.navigateBack();
                ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_user_center_pw_modify_success));
            }
        });
    }


    /**
     * Sends the current account's token alongside the ticket; with no current account the token
     * stays an empty string.
     */
    private void updatePasswordByWechat(String psw) {
        LoginResult result = UserManager.getInstance().getCurrentAccount();
        String token = "";
        if (result != null) {
            token = result.getToken();
        }
        SdkApiClient.getInstance().changePasswordByTicket(token, ticket, psw, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {
                loadingButton.hideLoading();
                ToastUtils.showPlain(getActivity(), message);
            }

            @Override
            public void onData(BaseResponse result) {
                onPasswordUpdated();
            }
        });
    }


    /**
     * Chooses how far to unwind: from the goods-info flow it pops to the named verification entry
     * (IdentifyUserFragment or WechatQrcodeFragment), otherwise to AccountManageFragment, and
     * forgot-password or unknown types simply go back.
     */
    private void navigateToTarget() {

        switch (type) {
            case "type_update_psw_by_psw": // 验证原来的旧密码
            case "type_update_psw_by_sms": // 验证码修改密码
            case "type_update_pay_psw":   //设置或修改或重置支付密码
                if (backTag.equals("fragment_tag_goods_info")) {
                    activity.popBackStackInclusive("IdentifyUserFragment");
                } else {
                    activity.popBackStackExclusive("AccountManageFragment");
                }
                break;
            case "type_update_psw_by_wechat":
            case "type_update_pay_psw_wechat":
                if (backTag.equals("fragment_tag_goods_info")) {
                    activity.popBackStackInclusive("WechatQrcodeFragment");
                } else {
                    activity.popBackStackExclusive("AccountManageFragment");
                }
                break;
            case "type_forget_psw":
                activity.navigateBack();
                break;
            default:
                activity.navigateBack();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        navigateToTarget();
        // Returns true after doing its own navigation, so the back press is reported as handled.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (null == root) {
            return null;
        }
        // Missing keys default to empty strings, which leaves type matching no case in submit or
        // initViews.
        Bundle args = getArguments();
        if (null != args) {
            type = args.getString("type", "");
            smsCode = args.getString("sms_code", "");
            oldPassword = args.getString("old_psw", "");
            mobile = args.getString("mobile", "");
            ticket = args.getString("ticket", "");
            backTag = args.getString(BaseFragment.formTagKey, "");
        }
        initViews(root);
        return root;
    }


    /**
     * From the goods-info flow, handlePayStateBack is tried first and finishSafely is the fallback
     * when it returns false; every other origin uses navigateToTarget.
     */
    private void finishFlow() {
        if (backTag.equals("fragment_tag_goods_info")) {
            if (!activity.handlePayStateBack()) {
                activity.finishSafely();
            }
        } else {
            navigateToTarget();
        }
    }


    /**
     * The toast is chosen from isSetPsw before it is set to true, so it says modified for an
     * existing password and set for a new one; the flag is then written to both the profile and
     * the current account record.
     */
    private void onPasswordUpdated() {
        UserProfile profile = UserManager.getInstance().getUserProfile(UserManager.getInstance().currentUid());
        if (null != profile) {
            if (profile.isSetPsw()) {
                ToastUtils.showSuccess(getActivity(), getString(R.string.mumu_sdk_user_center_pw_modify_success));
            } else {
                ToastUtils.showSuccess(getActivity(), getString(R.string.mumu_sdk_user_center_set_pw_success));
            }
            profile.setSetPsw(true);
            UserManager.getInstance().saveUserProfile(profile);
        }
        LoginResult recentLoginAccount = UserManager.getInstance().getCurrentAccount();
        if (recentLoginAccount != null) {
            recentLoginAccount.setSetPsw(true);
            UserManager.getInstance().saveAccount(recentLoginAccount);
        }
        finishFlow();
    }


    /**
     * Entries must match exactly; for example "abc" and "abd" show the mismatch toast and return
     * before the spinner starts or any request is sent.
     */
    private void submit() {
        String input_psw = passwordInput.getText().toString();
        String confirmPwd = confirmInput.getText().toString();
        if (!input_psw.equals(confirmPwd)) {
            ToastUtils.showPlainRes(R.string.mumu_sdk_user_center_inconsistent_password_input);
            return;
        }
        // Started before dispatch; each failure callback hides it again, and success paths
        // navigate away instead.
        loadingButton.showLoading();

        switch (type) {
            case "type_update_psw_by_psw":
                updatePasswordByPsw(input_psw);
                break;
            case "type_update_psw_by_sms":
                updatePasswordBySms(input_psw);
                break;
            case "type_update_psw_by_wechat":
                updatePasswordByWechat(input_psw);
                break;
            case "type_forget_psw":
                resetPassword(input_psw);
                break;
            case "type_update_pay_psw_wechat":
            case "type_update_pay_psw":
                updatePayPassword(input_psw);
                break;
        }
    }


    /**
     * A field that is still null counts as valid, so the result depends only on fields already
     * bound; "a" and "" gives false and disables the button.
     */
    private void updateConfirmButton() {
        boolean valid1 = true, valid5 = true;
        if (passwordInput != null) {
            valid1 = !TextUtils.isEmpty(passwordInput.getText());
        }
        if (confirmInput != null) {
            valid5 = !TextUtils.isEmpty(confirmInput.getText());
        }

        loadingButton.setEnabled(valid1 && valid5);
    }
}
