/*
 * Collects a new phone number and an SMS code, sends the change request together with the ticket
 * given at creation, then refreshes the account's nickname and closes the screen. The captcha
 * button requests a code for the typed number and starts a 120-second countdown that relabels the
 * button every second; the button is restored when the countdown ends or the send fails. The
 * submit button is swapped for a loading view while changeMobile runs. On success the current
 * account gets the new mobile, its profile is fetched again, and UserManager.removeAccount is
 * called with it before the activity finishes. onDestroy cancels any running countdown so its
 * callbacks stop touching the button.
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

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ChangePhoneFragment extends BaseFragment {
    private EditText newPhoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    private LoadingView loadingView;
    private Button submitButton;
    private CaptchaCountDownTimer countDownTimer;
    /**
     * Sent with every changeMobile request; when this field is null, onCreateView reads it back
     * from the arguments bundle.
     */
    private String ticket;

    /**
     * The ticket from verifying the old number is kept in a field and in arguments, so it survives
     * if the system recreates the fragment.
     */
    public static ChangePhoneFragment newInstance(String ticket) {
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        fragment.ticket = ticket;
        Bundle args = new Bundle();
        args.putString("ticket", ticket);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only after the server has accepted the new number. Both callbacks end in finishChange,
     * so a failed profile fetch still shows the success toast and closes the screen; the fetch
     * only decides whether the username gets refreshed.
     */
    private void submitNewPhone(final LoginResult loginResult) {
        SdkApiClient.getInstance().fetchUserInfo(1, new ResponseCallback<UserInfoResponse>(getActivity()) {
            // Shared by both outcomes. The success toast comes first, then the account is passed
            // to removeAccount, then the activity is finished.
            private void finishChange() {
                ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), ChangePhoneFragment.this.getString(R.string.mumu_sdk_user_center_change_phone_change_success));
                UserManager.getInstance().removeAccount(loginResult);
                ChangePhoneFragment.this.activity.finishSafely();
            }

            @Override
            public void onFailure(int i, String str) {
                finishChange();
            }

            @Override
            public void onData(UserInfoResponse userInfoResponse) {
                UserProfile userProfile = UserProfile.convert(userInfoResponse);
                // When convert returns null, the account keeps its previous username.
                if (userProfile != null) {
                    loginResult.setUsername(userProfile.getNickName());
                }
                finishChange();
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Fields set by newInstance are lost when the system recreates the fragment with its
        // no-argument constructor, but the arguments bundle survives.
        if (this.ticket == null && getArguments() != null) {
            this.ticket = getArguments().getString("ticket");
        }
        View view = layoutInflater.inflate(R.layout.mumu_sdk_uc_change_phone_2, viewGroup, false);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ChangePhoneFragment.this.activity.finishSafely();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePhoneFragment.this.activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_change_phone));
        this.newPhoneInput = (EditText) view.findViewById(R.id.mumu_sdk_uc_change_phone_new_number);
        bindClearButton(this.newPhoneInput, view.findViewById(R.id.mumu_sdk_uc_change_phone_new_number_clean));
        this.captchaInput = (EditText) view.findViewById(R.id.mumu_sdk_uc_change_phone_new_captcha);
        bindClearButton(this.captchaInput, view.findViewById(R.id.mumu_sdk_uc_change_phone_new_captcha_clean));
        this.captchaButton = (Button) view.findViewById(R.id.mumu_sdk_uc_change_phone_new_captcha_bt);
        this.captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The code goes to whatever number is typed at the moment of the click. An empty
                // field only shows the hint toast: no request is sent and no countdown starts.
                final String editable = ChangePhoneFragment.this.newPhoneInput.getEditableText().toString();
                if (TextUtils.isEmpty(editable)) {
                    ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), ChangePhoneFragment.this.getString(R.string.mumu_sdk_user_center_change_phone_new_hint));
                    return;
                }
                SdkApiClient.getInstance().sendMibaoMobileCode(editable, "mobi_change", new ResponseCallback<BaseResponse>(ChangePhoneFragment.this.getActivity()) {
                    @Override
                    public void onData(BaseResponse baseResponse) {
                        // On success the server's message is shown and the countdown keeps
                        // running.
                        ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), baseResponse.getMsg());
                    }

                    @Override
                    public void onFailure(int i, String str) {
                        // Failure cancels the countdown and restores the idle state that onFinish
                        // would set (enabled, default color, original label), so the user can ask
                        // for a code again at once.
                        ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), str);
                        ChangePhoneFragment.this.countDownTimer.cancel();
                        ChangePhoneFragment.this.captchaButton.setEnabled(true);
                        ChangePhoneFragment.this.captchaButton.setTextColor(ChangePhoneFragment.this.getResources().getColor(R.color.mumu_sdk_login_button_font));
                        ChangePhoneFragment.this.captchaButton.setText(ChangePhoneFragment.this.getString(R.string.mumu_sdk_login_button_captcha));
                    }
                });
                // Disabling the button blocks repeated sends while a countdown runs. 120000 ms
                // with 1000 ms ticks gives a per-second label for two minutes.
                ChangePhoneFragment.this.captchaButton.setEnabled(false);
                // The field holds the latest timer, which is the one onFailure and onDestroy
                // cancel.
                ChangePhoneFragment.this.countDownTimer = new CaptchaCountDownTimer(120000L, 1000L);
                ChangePhoneFragment.this.countDownTimer.start();
            }
        });
        this.submitButton = (Button) view.findViewById(R.id.mumu_sdk_uc_change_phone_change);
        this.loadingView = (LoadingView) view.findViewById(R.id.mumu_sdk_uc_change_phone_change_bar_view);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The checks run in order, so an empty number is reported before an empty code,
                // and only one toast is shown per click.
                final String editable = ChangePhoneFragment.this.newPhoneInput.getEditableText().toString();
                if (TextUtils.isEmpty(editable)) {
                    ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), ChangePhoneFragment.this.getString(R.string.mumu_sdk_user_center_change_phone_new_hint));
                    return;
                }
                String editable2 = ChangePhoneFragment.this.captchaInput.getEditableText().toString();
                if (TextUtils.isEmpty(editable2)) {
                    ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), ChangePhoneFragment.this.getString(R.string.mumu_sdk_login_captcha_hint));
                    return;
                }
                // 0 is View.VISIBLE and 8 is View.GONE. Hiding the submit button stops a second
                // request while this one runs. Only onFailure swaps the two views back, because
                // success closes the screen.
                ChangePhoneFragment.this.loadingView.setVisibility(0);
                ChangePhoneFragment.this.submitButton.setVisibility(8);
                SdkApiClient.getInstance().changeMobile(editable, editable2, ChangePhoneFragment.this.ticket, new ResponseCallback<BaseResponse>(ChangePhoneFragment.this.getActivity()) {
                    @Override
                    public void onData(BaseResponse baseResponse) {
                        // With no current account the success path does nothing further: no toast,
                        // the loading view stays and the screen stays open.
                        LoginResult currentAccount = UserManager.getInstance().getCurrentAccount();
                        if (currentAccount != null) {
                            // The new number is written into the account object before
                            // submitNewPhone passes that same object on.
                            currentAccount.setMobile(editable);
                            submitNewPhone(currentAccount);
                        }
                    }

                    @Override
                    public void onFailure(int i, String str) {
                        ChangePhoneFragment.this.loadingView.setVisibility(8);
                        ChangePhoneFragment.this.submitButton.setVisibility(0);
                        ToastUtils.showPlain(ChangePhoneFragment.this.getActivity(), str);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further onTick or onFinish calls that would touch the button after
        // the fragment is destroyed.
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * A non-static inner class, so it can reach captchaButton and the fragment's resources
     * directly.
     */
    class CaptchaCountDownTimer extends CountDownTimer
    {
        public CaptchaCountDownTimer(long j, long j2) {
            super(j, j2);
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }

        @Override
        public void onTick(long j) {
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Integer division truncates: 119500 ms left shows "119", and the last tick under one
            // second shows "0".
            captchaButton.setText(String.valueOf(j / 1000));
        }
    }
}
