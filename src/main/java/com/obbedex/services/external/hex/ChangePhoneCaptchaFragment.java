/*
 * Runs the first step of changing the bound phone: it sends a code to the current phone and
 * verifies what the user types. onCreateView builds and wires the view once and reuses it on later
 * calls. On every call it restarts the resend countdown from the static deadline
 * lastCaptchaSentTime, which all instances share, so a new fragment still keeps the wait. Sending
 * a code starts the countdown and sets the deadline, and a failed send clears both. A verified
 * code gives a ticket that is passed to ChangePhoneFragment, and onDestroyView stops the timer but
 * keeps the deadline.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ChangePhoneCaptchaFragment extends BaseFragment {

    private View rootView;

    private EditText captchaEdit;

    private Button captchaButton;

    private Button nextButton;

    private CaptchaCountdown captchaCountDownTimer;

    private LoadingView nextLoadingView;

    // 验证码倒计时结束的时间点
    private static long lastCaptchaSentTime = -1L;

    public static ChangePhoneCaptchaFragment newInstance() {
        return new ChangePhoneCaptchaFragment();
    }

    /**
     * Restores the clickable state, the normal color and the default label.
     */
    private void enableCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
    }

    /**
     * Only disables the button and grays its text; the label is left unchanged.
     */
    private void disableCaptchaButton() {
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener setup run only on the first call, because rootView is never
        // cleared and later calls reuse the same view and its listeners.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_uc_change_phone_1, container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finishSafely();
                }
            });
            titleBarView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateBack();
                }
            }, getString(R.string.mumu_sdk_user_center_change_phone));

            TextView phoneTextView = (TextView)rootView.findViewById(R.id.mumu_sdk_uc_change_phone_tips);
            // Puts the current phone number from UserManager into the tip text.
            phoneTextView.setText(String.format(getString(R.string.mumu_sdk_user_center_pw_modify_verify_phone), (UserManager.getInstance().getPhone())));

            captchaEdit = (EditText) rootView.findViewById(R.id.mumu_sdk_uc_change_phone_captcha);
            bindClearButton(captchaEdit, rootView.findViewById(R.id.mumu_sdk_uc_change_phone_captcha_clean));

            captchaButton = (Button) rootView.findViewById(R.id.mumu_sdk_uc_change_phone_captcha_bt);
            captchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled and the countdown started before the request, so more
                    // taps cannot send again while the request is pending.
                    disableCaptchaButton();
                    captchaCountDownTimer = new CaptchaCountdown(120000L, 1000L, captchaButton);
                    captchaCountDownTimer.start();
                    // The deadline uses the same 120000 ms as the countdown; for example, a tap at
                    // time 1,000,000 stores 1,120,000.
                    lastCaptchaSentTime = System.currentTimeMillis() + 120000L;
                    SdkApiClient.getInstance().sendMibaoMobileCode(UserManager.getInstance().getPhone(), "mobi_change", new ResponseCallback<BaseResponse>(
                            ChangePhoneCaptchaFragment.this.getActivity()) {
                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showPlain(ChangePhoneCaptchaFragment.this.getActivity(), msg);
                            // A failed send stops the countdown, drops the deadline to -1 and
                            // re-enables the button so the user can retry at once.
                            captchaCountDownTimer.reset();
                            lastCaptchaSentTime = -1L;
                            enableCaptchaButton();
                        }

                        @Override
                        public void onData(BaseResponse data) {
                            ToastUtils.showPlain(ChangePhoneCaptchaFragment.this.getActivity(), data.getMsg());
                        }
                    });
                }
            });

            nextButton = (Button) rootView.findViewById(R.id.mumu_sdk_input_button);
            nextLoadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_uc_change_phone_next_bar_view);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captchaText = captchaEdit.getEditableText().toString();

                    // Empty input only shows the hint as a toast and sends no request.
                    if(TextUtils.isEmpty(captchaText)) {
                        ToastUtils.showPlain(
                                ChangePhoneCaptchaFragment.this.getActivity(),
                                ChangePhoneCaptchaFragment.this.getString(R.string.mumu_sdk_login_captcha_hint)
                        );
                    } else {
                        // The button is swapped for the loading view while verifying, and both
                        // callbacks swap them back.
                        nextLoadingView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        SdkApiClient.getInstance().verifyMibaoMobile(UserManager.getInstance().getPhone(), captchaText, new ResponseCallback<TicketRequest>(getActivity()) {
                            @Override
                            public void onFailure(int code, String msg) {
                                nextLoadingView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                ToastUtils.showPlain(getActivity(), msg);
                            }

                            @Override
                            public void onData(TicketRequest data) {
                                // The used code is cleared so the field is empty if this reused
                                // view is shown again.
                                captchaEdit.setText("");
                                nextLoadingView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                // The ticket returned by verification is what authorizes the next
                                // step.
                                activity.showFragmentOptional(ChangePhoneFragment.newInstance(data.ticket), true);
                            }
                        });
                    }
                }
            });
        } else {
            // A reused view may still be attached to its old container, and Android allows one
            // parent per view, so the view is detached before it is returned.
            ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
            if (viewGroup != null) {
                viewGroup.endViewTransition(this.rootView);
                viewGroup.removeView(this.rootView);
            }
        }

        // Resumes the countdown, on a new view or a reused one, only when more than 2 seconds
        // remain. For example, with 30000 ms left, a new 30000 ms countdown starts.
        long currentTimeMillis = System.currentTimeMillis();
        if(lastCaptchaSentTime > currentTimeMillis + 2000L) {
            disableCaptchaButton();
            if(captchaCountDownTimer != null) {
                captchaCountDownTimer.reset();
            }
            // The new countdown runs for the remaining time, the deadline minus now.
            captchaCountDownTimer = new CaptchaCountdown(lastCaptchaSentTime - currentTimeMillis, 1000L, captchaButton);
            captchaCountDownTimer.start();
        } else {
            // This runs when 2 seconds or less remain or no deadline is set (-1).
            enableCaptchaButton();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped so it stops driving the button of a destroyed view; the static
        // deadline stays so that the next onCreateView can resume.
        if(captchaCountDownTimer != null) {
            captchaCountDownTimer.reset();
        }
    }
}
