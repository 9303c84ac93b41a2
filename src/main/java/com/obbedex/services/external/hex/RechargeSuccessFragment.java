/*
 * Shows the payment-success page. Its title and body text can come from the order info of the
 * hosting BaseActivity; otherwise the layout's text is used. The page offers three exits: the
 * close button (the activity may handle it first), a button that opens pay-password modification,
 * and a button that reports a successful payment and finishes.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.view.NewTitleBarView;

public class RechargeSuccessFragment extends BaseFragment {
    private View rootView;

    public static RechargeSuccessFragment newInstance() {
        RechargeSuccessFragment fragment = new RechargeSuccessFragment();
        // An empty bundle is attached, so getArguments is non-null even though nothing is read
        // from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_fragment_recharge_success_page, viewGroup, false);
        NewTitleBarView titleBarView = (NewTitleBarView) this.rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.hideConsumeNotice();
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handlePayStateBack gets the first chance. When it returns true the close is
                // consumed and the activity is not finished here.
                if (RechargeSuccessFragment.this.activity.handlePayStateBack()) {
                    return;
                }
                RechargeSuccessFragment.this.activity.finishSafely();
            }
        });
        TextView titleTextView = (TextView) this.rootView.findViewById(R.id.mumu_sdk_pay_result_title);
        TextView contentTextView = (TextView) this.rootView.findViewById(R.id.mumu_sdk_coin_set_psw_guide_content);
        FragmentActivity activity = getActivity();
        // The overrides apply only when the host is a BaseActivity whose orderInfo and
        // getOrderInfo are both non-null; in every other case the layout's default text stays.
        if (activity instanceof BaseActivity) {
            TitleConfig payOrder = ((BaseActivity) activity).orderInfo;
            TitleConfig.OrderParams orderParams = null;
            if (payOrder != null && payOrder.getOrderInfo() != null) {
                orderParams = payOrder.getOrderInfo();
            }
            if (orderParams != null) {
                // Each field is checked on its own. For example, a set title with an empty content
                // replaces only the title.
                if (!TextUtils.isEmpty(orderParams.payResultTitle)) {
                    titleTextView.setText(orderParams.payResultTitle);
                }
                if (!TextUtils.isEmpty(orderParams.payResultContent)) {
                    contentTextView.setText(orderParams.payResultContent);
                }
            }
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are attached in onResume, so they are set again on every resume; rootView
        // must already have been inflated in onCreateView.
        this.rootView.findViewById(R.id.mumu_sdk_psw_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentifyUserFragment.openModifyPayPsw(RechargeSuccessFragment.this.activity, "fragment_tag_goods_info", false);
            }
        });
        this.rootView.findViewById(R.id.mumu_sdk_chage_pws_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the SUCCESS result to the activity, which also finishes it.
                RechargeSuccessFragment.this.activity.reportAndFinish(PayChannelUtil.PayResult.SUCCESS);
            }
        });
    }
}
