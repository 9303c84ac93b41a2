/*
 * Screen for setting a new password with a code sent to the user's bound phone. The captcha button
 * asks the server for a code and starts a 120-second countdown that disables the button and shows
 * the seconds left; if the request fails, the countdown is cancelled and the button is restored.
 * Submit checks that both fields are non-empty, swaps the button for a loading view and calls
 * changePasswordByMobileCode, then navigates back on success. The footer replaces this screen with
 * ModifyPasswordFragment, and onDestroy cancels any running countdown.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * 使用验证码重设新的密码
 */
public class ModifyPasswordFragment2 extends BaseFragment {


    private Button captchaButton;
    private EditText captchaEdit;
    private EditText newPasswordEdit;
    private Button submitButton;
    private LoadingView loadingView;
    /**
     * Null until the first captcha click; each click replaces it, and onFailure and onDestroy
     * cancel whichever instance it holds at that moment.
     */
    private CaptchaTimer countDownTimer;

    /**
     * 创建新的实例。
     */
    public static ModifyPasswordFragment2 newInstance() {
        return new ModifyPasswordFragment2();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View modifyPasswordView = inflater.inflate(R.layout.mumu_sdk_uc_code_modify_password, container, false);
        TitleBarView titleBarView = (TitleBarView) modifyPasswordView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        // Close and back do the same thing: both leave this screen through the host activity.
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_modify_pw_title));

        FooterView footerView = (FooterView) modifyPasswordView.findViewById(R.id.mumu_sdk_uc_code_modify_pw_footer);
        footerView.showNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.replaceFragment(ModifyPasswordFragment.newInstance());
            }
        }, R.string.mumu_sdk_user_center_pw_modify_by_pw);

        TextView verifyPhoneText = (TextView) modifyPasswordView.findViewById(R.id.mumu_sdk_uc_verify_phone_tips);
        String tipText = getString(R.string.mumu_sdk_user_center_pw_modify_verify_phone);
        // The bound phone, where the code is sent, fills the placeholder of the tip string.
        Object[] formatArgs = {UserManager.getInstance().getPhone()};
        verifyPhoneText.setText(String.format(tipText, formatArgs));

        captchaEdit = (EditText) modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_captcha);
        bindClearButton(captchaEdit, modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_captcha_clean));
        captchaButton = (Button) modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_captcha_bt);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bound phone together with the scene string psw_change.
                SdkApiClient.getInstance().sendMibaoMobileCode(UserManager.getInstance().getPhone(), "psw_change", new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onFailure(int code, String message) {
                        // Restores the same enabled colour and label that onFinish sets, so the
                        // user can request another code at once.
                        countDownTimer.cancel();
                        ToastUtils.showPlain(getActivity(), message);
                        captchaButton.setEnabled(true);
                        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                    }

                    @Override
                    public void onData(BaseResponse data) {
                    }
                });
                // Disabled at once so repeated clicks cannot send more requests while the
                // countdown runs.
                captchaButton.setEnabled(false);
                // 120000 ms in total with 1000 ms ticks: the label counts down from about 120 to
                // 1, then onFinish enables the button again.
                countDownTimer = new CaptchaTimer(120000, 1000);
                countDownTimer.start();
            }
        });

        newPasswordEdit = (EditText) modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_new);
        bindEditField(newPasswordEdit, modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_new_clean), modifyPasswordView.findViewById(R.id.mumu_sdk_uc_modify_pw_new_show_pwd));

        submitButton = (Button) modifyPasswordView.findViewById(R.id.mumu_sdk_modify_password_button);
        loadingView = (LoadingView) modifyPasswordView.findViewById(R.id.mumu_sdk_modify_password_button_bar_view);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, and the captcha first, so a missing code is
                // reported before a missing password.
                String captcha = captchaEdit.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    return;
                }
                String newPassword = newPasswordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_user_center_pw_new_hint));
                    return;
                }
                // Swapping the button for the loading view stops a second submit while the request
                // runs; onFailure swaps them back, while onData leaves the screen instead.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onFailure(int code, String message) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtils.showPlain(getActivity(), message);
                    }

                    @Override
                    public void onData(BaseResponse data) {
                        ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_user_center_pw_modify_success));
                        activity.navigateBack();
                    }
                };

                SdkApiClient.getInstance().changePasswordByMobileCode(captcha, newPassword, callback);
            }
        });
        return modifyPasswordView;
    }

    /**
     * Inner class, so it can reach the fragment's button, resources and strings; those calls need
     * an attached fragment, and onDestroy cancels the timer.
     */
    class CaptchaTimer extends CountDownTimer {

        /**
         * 毫秒为单位表示的计时总长度,countDownInterval为时间间隔(毫秒表示)
         */
        CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }

        //called every interval
        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Whole seconds by integer division: 119999 ms shows 119 and 5400 ms shows 5.
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further onTick or onFinish calls after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
