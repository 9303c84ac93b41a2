/*
 * Shows the outcome of a payment and decides what happens once the user leaves the screen.
 * newInstance stores the PayResult both in a field and in the arguments bundle. onCreateView
 * restores the result from the bundle when the field is empty, then sets the icon, color and text
 * for SUCCESS or FAILED. Tapping the return button, or the close button for those two results,
 * runs goNext, which may push a phone-binding flow and then reports the result to the hosting
 * activity. Pressing back reports the result and finishes instead.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.external.hex.PayChannelUtil.PayChannel;
import com.obbedex.services.external.hex.PayChannelUtil.PayResult;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends BaseFragment implements BackPressListener2 {

    private PayResult result;

    public static PayResultFragment newInstance(PayChannel channel, PayResult result, String orderId) {
        PayResultFragment instance = new PayResultFragment();
        // Also kept in the arguments because a fragment recreated by the system gets its arguments
        // back but not this field.
        instance.result = result;
        Bundle args = new Bundle();
        args.putSerializable("pay_result", result);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Example: after a successful payment, if the user's profile asks for mobile binding after
     * paying and no mobile is bound yet, this pushes IdentifyUserFragment, set to continue to
     * BindPhoneFragment2, and then reports with false. In every other case nothing is pushed and
     * it reports with true.
     */
    private void goNext() {
        boolean hasNext = false;

        if (result == PayResult.SUCCESS) {
            UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentAccount());
            if (userProfile != null && userProfile.isBindMobileAfterPay() && !userProfile.isBindMobile()) {
                Bundle bundle = new Bundle();
                bundle.putInt("title", R.string.mumu_sdk_user_center_bind_mobile_for_account_safety);
                bundle.putInt("identify_type", 1);
                bundle.putString("next_fragment", BindPhoneFragment2.class.getName());
                bundle.putInt("bind_type", 3);

                Fragment fragment = new IdentifyUserFragment();
                fragment.setArguments(bundle);
                activity.showFragmentNamed(fragment, true, "IdentifyUserFragment");
                hasNext = true;
            }
        }

        activity.reportPayResult(result, !hasNext);
    }

    @Override
    public boolean onBackPressed() {
        activity.reportAndFinish(result);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (result == null && getArguments() != null) {
            result = (PayResult) getArguments().getSerializable("pay_result");
        }
        View rootView = inflater.inflate(R.layout.mumu_sdk_fragment_pay_result, container, false);
        NewTitleBarView mTitleBar = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        mTitleBar.hideConsumeNotice();
        mTitleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any other result the close button does nothing.
                if (result == PayResult.SUCCESS || result == PayResult.FAILED) {
                    goNext();
                }
            }
        });

        ImageView ivIcon = rootView.findViewById(R.id.mumu_sdk_pay_result_icon);
        TextView tvResult = rootView.findViewById(R.id.mumu_sdk_pay_result_msg);
        switch (result) {
            case SUCCESS:
                ivIcon.setImageResource(R.drawable.mumu_sdk_icon_pay_success);
                tvResult.setTextColor(getResources().getColor(R.color.mumu_sdk_global_blue));
                tvResult.setText(R.string.mumu_sdk_pay_success);
                break;
            case FAILED:
                ivIcon.setImageResource(R.drawable.mumu_sdk_icon_pay_failed);
                tvResult.setTextColor(getResources().getColor(R.color.mumu_sdk_global_tips));
                tvResult.setText(R.string.mumu_sdk_pay_failure);
                break;
            default:
                break;
        }

        rootView.findViewById(R.id.mumu_sdk_pay_return_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // The content view looked up here has the same id as tvResult. A non-empty
        // payResultContent from the activity's order info therefore replaces the default success
        // text set in the switch above.
        if (result == PayResult.SUCCESS){
            TextView payResultTitle = rootView.findViewById(R.id.mumu_sdk_pay_result_title);
            TextView payResultContent = rootView.findViewById(R.id.mumu_sdk_pay_result_msg);
            // This local shadows the inherited activity field and is used only to read orderInfo
            // when the host is a BaseActivity.
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                TitleConfig orderInfo = ((BaseActivity) activity).orderInfo;
                if (orderInfo != null && orderInfo.getOrderInfo() != null) {
                    TitleConfig.OrderParams params = orderInfo.getOrderInfo();
                    if (params != null) {
                        if (!TextUtils.isEmpty(params.payResultTitle)) {
                            payResultTitle.setText(params.payResultTitle);
                        }
                        if (!TextUtils.isEmpty(params.payResultContent)) {
                            payResultContent.setText(params.payResultContent);
                        }
                    }
                }
            }
        }
        return rootView;
    }
}
