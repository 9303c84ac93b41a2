/*
 * Screen that asks for the current pay password before a change is allowed. It reuses the
 * InputFragment layout with the account field hidden and the password field set to number input.
 * The confirm button is enabled only while input is non-empty and attempts remain; pressing it
 * sends the password to checkPayPassword. A 2102 response shows the remaining attempts and, at
 * zero, disables the button; any other data response opens ChangePasswordFragment with the
 * returned ticket. The tag the fragment was opened with picks where back navigation goes.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * 验证旧密码界面
 */
public class VerifyPayPswFragment extends InputFragment implements BackPressListener2 {

    private EditText passwordInput;
    private TextView warnView;
    private MuMuLoadingButton payButton;
    /**
     * Read from the arguments, "" when absent; it picks the back target in goBack and is passed on
     * to ChangePasswordFragment.
     */
    private String ticketTag = "";
    /**
     * Turns false once no attempts remain and never turns back, so typing cannot re-enable the
     * button.
     */
    private boolean buttonEnabledFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent creates no view, nothing here is set up.
        if (rootView == null) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            ticketTag = bundle.getString(BaseFragment.formTagKey, "");
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        setInputMode(0);
        resetEditTextLayouts();
        hideSubtitle();
        setSubtitleHintResId(R.string.mumu_sdk_user_center_identify_update_psw_hint);
        bindTitleBarListener(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        MuMuEditTextLayout accountLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        if (accountLayout != null) {
            accountLayout.setVisibility(View.GONE);
        }
        MuMuEditTextLayout passwordLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        passwordLayout.resetToNumberInput();
        passwordInput = (EditText) passwordLayout.findViewById(R.id.mumu_sdk_input_edittext);
        passwordInput.setHint(R.string.mumu_sdk_login_input_old_pay_pw);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button follows whether the field is empty.
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        payButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
        payButton.setText(R.string.mumu_sdk_alert_confirm);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                submitOldPassword(password);
            }
        });

        warnView = (TextView) rootView.findViewById(R.id.mumu_sdk_warn_view);
    }

    private void submitOldPassword(String password) {
        // The "pay_psw_change" purpose goes with the password; the callback is bound to the host
        // activity.
        SdkApiClient.getInstance().checkPayPassword(password, "pay_psw_change", new ResponseCallback<VerifyResponse>(activity) {
            @Override
            public void onFailure(int errorCode, String error) {
                // Responses can arrive after the fragment is detached; then the views are left
                // alone.
                if (!isAdded()) {
                    return;
                }
                // Clearing the input also disables the button, since updateButtonState sees an
                // empty field.
                clearInput();
                ToastUtils.showPlainMessage(error);
            }

            @Override
            public void onData(VerifyResponse verifyResponse) {
                if (!isAdded()) {
                    return;
                }
                // A null response leaves the screen unchanged.
                if (verifyResponse == null) {
                    return;
                }
                // 2102: wrong pay password, remaining attempts are returned
                if (verifyResponse.getCode() == 2102) {
                    showRemainChance(verifyResponse.remainChance);
                } else {
                    if (warnView != null) {
                        warnView.setVisibility(View.GONE);
                    }
                    openModifyPayPsw(verifyResponse.ticket);
                }
            }
        });
    }

    private void openModifyPayPsw(String ticket) {
        Fragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        bundle.putString("type", "type_update_pay_psw");
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", R.string.mumu_sdk_user_center_modify_pay_password);
        bundle.putString(BaseFragment.formTagKey, ticketTag);
        fragment.setArguments(bundle);
        // The change screen is shown under the name ModifyPswFragment.
        activity.showFragmentNamed(fragment, true, "ModifyPswFragment");
    }

    private void showRemainChance(int remainChance) {
        ToastUtils.showPlainMessage("支付密码输入错误");
        String spannableText = "你还有" + remainChance + "次输入机会！";
        if (warnView != null) {
            warnView.setVisibility(View.VISIBLE);
            SpannableString spanned = new SpannableString(spannableText);
            // Span 3..4 colours the character right after the three-character prefix; for 2
            // attempts the text reads 你还有2次输入机会！ and the 2 is coloured, while for 10 or more only
            // the first digit is.
            spanned.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0068")), 3, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            warnView.setText(spanned);
        } else {
            ToastUtils.showPlainMessage(spannableText);
        }
        // Zero or fewer attempts lock the button for the rest of this screen's life.
        if (remainChance <= 0) {
            payButton.setEnabled(false);
            buttonEnabledFlag = false;
        }
    }

    private void goBack() {
        // Only the exact tag fragment_tag_goods_info takes the first branch; the empty default and
        // any other tag go to the account management target.
        if (ticketTag.equals("fragment_tag_goods_info")) {
            activity.popBackStackInclusive("IdentifyUserFragment");
        } else {
            activity.popBackStackExclusive("AccountManageFragment");
        }
    }

    private void updateButtonState() {
        // flag is false only for an existing but empty input, so a null field does not block the
        // button.
        boolean flag = !(passwordInput != null && TextUtils.isEmpty(passwordInput.getText()));
        payButton.setEnabled(buttonEnabledFlag && flag);
    }

    private void clearInput() {
        passwordInput.setText("");
        updateButtonState();
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Always true: back presses are handled by goBack and not passed on.
        return true;
    }
}
