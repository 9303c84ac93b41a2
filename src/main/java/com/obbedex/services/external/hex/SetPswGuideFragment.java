/*
 * Shows a static guide page. Its set button opens IdentifyUserFragment through openModifyPayPsw,
 * and the title bar's back and close actions are handed to the host activity.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.R;
import com.obbedex.services.view.TitleBarView;

/**
 * 设置支付密码
 */
public class SetPswGuideFragment extends BaseFragment {

    public static SetPswGuideFragment newInstance() {
        return new SetPswGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.mumu_sdk_fragment_set_psw_guide_page, container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        // When the layout has no title bar, the back and close listeners are skipped and only the
        // set button is wired.
        if(titleBarView != null){
            titleBarView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            }, getString(R.string.mumu_sdk_sdk_pay_pws_verify_fail_content));
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               		// Close finishes the activity only when handlePayStateBack returns false, that
               		// is, when it has not handled the press itself.
               		if (activity.handlePayStateBack()) {
		                return;
		            }
		
		            activity.finish();
                }
            });
        }
        // Passes the host activity, the fragment_tag_goods_info tag and false straight to the
        // static helper on IdentifyUserFragment.
        rootView.findViewById(R.id.mumu_sdk_psw_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 先进去身份验证页面
                IdentifyUserFragment.openModifyPayPsw(activity, "fragment_tag_goods_info", false);
            }
        });

        return rootView;
    }

}
