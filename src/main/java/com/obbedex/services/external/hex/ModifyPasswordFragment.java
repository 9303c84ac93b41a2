/*
 * Screen for changing the password by entering the old and the new one. It inflates the layout,
 * wires the title bar and footer navigation, checks that both inputs are non-empty, and sends them
 * to SdkApiClient.changePasswordByOld. While the request runs, the submit button is swapped for a
 * loading view. On failure they are swapped back and the message is shown; on success a
 * confirmation is shown and the screen navigates back.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.R;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ModifyPasswordFragment extends BaseFragment {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private Button submitButton;
    private LoadingView loadingView;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mumu_sdk_uc_pw_modify_password, container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        // Close and back both only navigate back; no input is saved or cleared.
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordFragment.this.activity.navigateBack();
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordFragment.this.activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_modify_pw_title));
        ((FooterView) view.findViewById(R.id.mumu_sdk_uc_pw_modify_pw_footer)).showNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ModifyPasswordFragment2 instead of submitting this form; the footer label
                // is the modify-by-code string.
                ModifyPasswordFragment.this.activity.showFragment(ModifyPasswordFragment2.newInstance());
            }
        }, R.string.mumu_sdk_user_center_pw_modify_by_code);
        this.oldPasswordInput = (EditText) view.findViewById(R.id.mumu_sdk_uc_modify_pw_old);
        // The old password gets only a clear button, while the new one also gets the show-password
        // view through bindEditField.
        bindClearButton(this.oldPasswordInput, view.findViewById(R.id.mumu_sdk_uc_modify_pw_old_clean));

        EditText password = view.findViewById(R.id.mumu_sdk_uc_modify_pw_new);
        this.newPasswordInput = password;
        bindEditField(password, view.findViewById(R.id.mumu_sdk_uc_modify_pw_new_clean), view.findViewById(R.id.mumu_sdk_uc_modify_pw_new_show_pwd));

        this.submitButton = (Button) view.findViewById(R.id.mumu_sdk_modify_password_button);
        this.loadingView = (LoadingView) view.findViewById(R.id.mumu_sdk_modify_password_button_bar_view);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, old then new, so only the first missing field is reported
                // and no request is sent while either is empty.
                String oldPw = ModifyPasswordFragment.this.oldPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(oldPw)) {
                    ToastUtils.showPlain(ModifyPasswordFragment.this.getActivity(), ModifyPasswordFragment.this.getString(R.string.mumu_sdk_user_center_pw_original_hint));
                    return;
                }
                String newPw = ModifyPasswordFragment.this.newPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(newPw)) {
                    ToastUtils.showPlain(ModifyPasswordFragment.this.getActivity(), ModifyPasswordFragment.this.getString(R.string.mumu_sdk_user_center_pw_new_hint));
                    return;
                }
                ModifyPasswordFragment.this.loadingView.setVisibility(View.VISIBLE);
                // Hiding the button keeps a second submission from starting while the request is
                // in flight.
                ModifyPasswordFragment.this.submitButton.setVisibility(View.GONE);
                SdkApiClient.getInstance().changePasswordByOld(oldPw, newPw, new ResponseCallback<BaseResponse>(ModifyPasswordFragment.this.getActivity()) {
                    @Override
                    public void onFailure(int responseCode, String message) {
                        // Restores the button so the user can retry, then shows the message passed
                        // to onFailure.
                        ModifyPasswordFragment.this.loadingView.setVisibility(View.GONE);
                        ModifyPasswordFragment.this.submitButton.setVisibility(View.VISIBLE);
                        ToastUtils.showPlain(ModifyPasswordFragment.this.getActivity(), message);
                    }

                    @Override
                    public void onData(BaseResponse response) {
                        // The loading view is not hidden here because the screen is left right
                        // after.
                        ToastUtils.showPlain(ModifyPasswordFragment.this.getActivity(), ModifyPasswordFragment.this.getString(R.string.mumu_sdk_user_center_pw_modify_success));
                        ModifyPasswordFragment.this.activity.navigateBack();
                    }
                });
            }
        });
        return view;
    }
}
