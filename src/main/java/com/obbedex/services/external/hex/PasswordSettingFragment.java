/*
 * Screen for setting the account password, built on BaseFragment. The submit handler rejects an
 * empty entry with a toast. Otherwise it hides the button behind a loading view while
 * SdkApiClient.setPassword runs with the current user token. A failure restores the button and
 * shows the server message. Success shows a toast and finishes the host activity.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class PasswordSettingFragment extends BaseFragment {
    private EditText passwordInput;
    private Button submitButton;
    private LoadingView loadingView;

    public static PasswordSettingFragment newInstance() {
    	PasswordSettingFragment fragment = new PasswordSettingFragment();
    	return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mumu_sdk_uc_password_setting, container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole hosting activity, while the back listener below goes
                // through normal back handling.
                activity.finish();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        }, getString(R.string.mumu_sdk_user_center_modify_pw_title));

        submitButton = (Button) rootView.findViewById(R.id.mumu_sdk_uc_password_setting_button);
        loadingView  = (LoadingView) rootView.findViewById(R.id.mumu_sdk_uc_password_setting_bar_view);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordInput is assigned further down in onCreateView; this runs only on click,
                // after the view is built, so it is already set.
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_login_error_password_null));
                    return;
                }
                // Swapping the button for the loading view blocks a second submit until the
                // request completes.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                SdkApiClient.getInstance().setPassword(UserManager.getInstance().getUserToken(), password,
                        new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onFailure(int status, String message) {
                        // The visibility swap is undone only on failure; on success the activity
                        // finishes instead.
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtils.showPlain(getActivity(), message);
                    }

                    @Override
                    public void onData(BaseResponse response) {
                        ToastUtils.showPlain(getActivity(), getString(R.string.mumu_sdk_user_center_set_pw_success));
                        activity.finish();
                    }
                });
            }
        });

        passwordInput = (EditText) rootView.findViewById(R.id.mumu_sdk_uc_password_setting);
        ImageView cleanButton = (ImageView) rootView.findViewById(R.id.mumu_sdk_uc_password_setting_clean);
        ImageView showPasswordButton = (ImageView) rootView.findViewById(R.id.mumu_sdk_uc_password_setting_show_pwd);
        // The clear and show-password icons are wired to the input through the base class helper.
        bindEditField(passwordInput, cleanButton, showPasswordButton);
        return rootView;
    }
}
