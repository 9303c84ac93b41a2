/*
 * Account page showing the current user's mobile number, with a button that starts identity
 * verification before the number is changed. Back returns to the previous page, close finishes the
 * activity, and building the view records a page view.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class ChangeMobileFragment extends BaseFragment {
    
    private void initViews(View contentView) {
        TitleBarView titleBar = contentView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_account_mobile));
        
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        
        // The profile is read once, when the views are built. With no profile the number field
        // keeps its layout text and the click handler skips the unbind event.
        UserProfile profile = UserManager.getInstance()
                .getUserProfile(UserManager.getInstance().getCurrentUid());
        if (profile != null) {
            String mobile = profile.getMobile();
            TextView tvCurrentMobile = contentView.findViewById(R.id.mumu_sdk_current_mobile);
            tvCurrentMobile.setText(mobile);
        }
        
        // The view is cast to the loading-button type but used here only through the Button API.
        Button btnInput = (MuMuLoadingButton) contentView.findViewById(R.id.mumu_sdk_input_button);
        btnInput.setText(R.string.mumu_sdk_user_center_go_to_change_phone);
        btnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tracking calls run before IdentifyUserFragment opens the verification step.
                EventTracker.trackFunctionButtonClick("手机号码", "手机号码-更改手机号码");
                if (profile != null) EventTracker.trackUnbindPhoneNumber(profile.getMobile());
                IdentifyUserFragment.openBindPhoneIdentify(activity);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mumu_sdk_uc_account_mobile, container, false);
        initViews(contentView);
        EventTracker.trackFunctionPageView("手机号码绑定");
        return contentView;
    }
}
