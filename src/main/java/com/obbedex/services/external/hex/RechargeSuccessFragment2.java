/*
 * Shows the page after a successful recharge. Its title and body text come from the host
 * BaseActivity's order details when present; otherwise the layout's own text is kept.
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

public class RechargeSuccessFragment2 extends BaseFragment implements BackPressListener2 {

  @Override
  public boolean onBackPressed() {
    // Every back press is reported as handled; leaving goes through the close button.
    return true;
  }

  public static RechargeSuccessFragment2 newInstance() {
    return new RechargeSuccessFragment2();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.mumu_sdk_fragment_recharge_sdk_coin_success_page,
        container, false);
    NewTitleBarView titleBarView = view
        .findViewById(R.id.mumu_sdk_title_bar_view);
    titleBarView.hideConsumeNotice();
    titleBarView.setCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This refers to the fragment's activity field, not the local declared below; when
        // handlePayStateBack returns true the activity is not finished.
        if (activity.handlePayStateBack()) {
          return;
        }
        activity.finishSafely();
      }
    });
    TextView mTips = view.findViewById(R.id.mumu_sdk_coin_success_tips);
    TextView resultContent = view.findViewById(R.id.mumu_sdk_pay_result_content);
    FragmentActivity activity = getActivity();
    // Hosts that are not a BaseActivity get the layout text unchanged.
    if (activity instanceof BaseActivity) {
      BaseActivity activity2 = (BaseActivity) activity;
      TitleConfig order = activity2.orderInfo;
      if (order != null && order.getOrderInfo() != null) {
        TitleConfig.OrderParams params = order.getOrderInfo();
        if (params != null) {
          // Each text replaces the layout default only when non-empty, so a missing title or
          // content leaves the default in place.
          if (!TextUtils.isEmpty(params.payResultTitle)) {
            mTips.setText(params.payResultTitle);
          }
          if (!TextUtils.isEmpty(params.payResultContent)) {
            resultContent.setText(params.payResultContent);
          }
        }
      }
    }
    return view;
  }
}
