/*
 * Pay-password page for paying the host activity's order with platform coins, built on
 * PayPasswordFragment's code input and next button. The confirm click branches on the pay-by-coin
 * state from the arguments. State 2 verifies the password and then creates a mixed order. State 1
 * creates a coin order and polls its status on the main thread until it reaches a final state. Any
 * other state cancels. Every server callback returns early once the fragment is detached. onStop
 * stops polling and onStart restarts it while an order id is held.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class GoodsInfoFragment extends PayPasswordFragment {

    private View changePwsButton;
    private TextView failTipsView;

    /**
     * Id of the order being polled; it is set only in the coin-order success callback, and while
     * it is non-empty onStart restarts polling.
     */
    private String orderId;

    /**
     * Bound to the main looper, so pollTask and its delayed re-posts run on the UI thread and may
     * touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 是否处于当前页。
    private boolean active = true;

    public GoodsInfoFragment() {
        // Sets the inherited mode before onCreateView asks the superclass to build the view.
        mode = 1;
    }

    /**
     * Stores the four values in the arguments under fixed keys that onCreateView reads back; the
     * arguments are kept when the fragment is recreated.
     */
    public static GoodsInfoFragment newInstance(int goodValue, int currentRemainSdkCoinCount,
                                                String goodName, int goodPayBySdkCoinState) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putInt("good_value_for_sdk", goodValue);
        args.putInt("current_remain_sdk_coin_count",
            currentRemainSdkCoinCount);
        args.putInt("good_pay_by_sdk_coin_state",
            goodPayBySdkCoinState);
        args.putString("good_name_for_sdk", goodName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass inflates the layout and supplies the inherited nextButton, locked flag
        // and code-input helpers used throughout this class.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        changePwsButton = root.findViewById(R.id.mumu_sdk_chage_pws_btn);
        failTipsView = (TextView) root.findViewById(R.id.mumu_sdk_commit_sdk_pay_pws_fail_tips);
        showChangePwsButton();
        // A page opened while already locked shows the failure state with zero chances left, which
        // disables the next button; showPayFailure never reads the count of 5.
        if (locked) {
            showPayFailure(5, 0);
        }

        changePwsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay-password change flow through IdentifyUserFragment and passes this
                // page's tag string.
                IdentifyUserFragment.openModifyPayPsw(activity, "fragment_tag_goods_info", true);
            }
        });

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing keys read as 0 or null, so arguments without these keys give state 0, and
            // the click then takes the final cancel branch.
            final int goodValue = bundle.getInt("good_value_for_sdk");
            final int remainSdkCoinCount = bundle.getInt("current_remain_sdk_coin_count");
            final int payByCoinState = bundle.getInt("good_pay_by_sdk_coin_state");
            String goodName = bundle.getString("good_name_for_sdk");

            showAction(activity.getResources().getString(R.string.mumu_sdk_sdk_coin_commit_sdk_pay_psw_tips), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the host has no order, the click does nothing and the button stays
                    // enabled.
                    if (activity.orderInfo == null
                            || activity.orderInfo.getOrderInfo() == null) {
                        return;
                    }

                    if (payByCoinState == 2) { // 先校验支付密码，再下单。
                        // goodValue and remainSdkCoinCount go along so that commitCoinOrder can
                        // compute how many coins are missing once the password passes.
                        verifyPayPassword(getCode(), goodValue, remainSdkCoinCount, payByCoinState);
                    } else if (payByCoinState == 1) { // 平台币支付，成功后轮询订单状态。
                        // Disables the button while the order request runs; onFailure enables it
                        // again with the confirm text.
                        setButtonTextWithLoading(activity.getResources().getString(R.string.mumu_sdk_sdk_coin_paying));

                        // The price string is parsed with BigDecimal and sent as a float, e.g.
                        // "6.00" becomes 6.0f; a non-numeric price throws NumberFormatException
                        // inside the click.
                        SdkApiClient.getInstance().createCoinPayOrder(goodValue,
                                getCode(),
                                activity.orderInfo.getOrderInfo().orderId,
                                activity.orderInfo.getOrderInfo().productId,
                                activity.orderInfo.getOrderInfo().productName,
                                1,
                                new BigDecimal(activity.orderInfo.getOrderInfo().price).floatValue(),
                                activity.orderInfo.getOrderInfo().callbackUrl,
                                activity.orderInfo.getOrderInfo().serverId,
                                activity.orderInfo.getOrderInfo().roleId,
                                null,
                                new ResponseCallback<CoinPayResponse>(activity) {
                                    @Override
                                    public void onFailure(int code, String message) {
                                        // Callbacks can arrive after the fragment is removed;
                                        // isAdded guards the getString and view calls that follow.
                                        if (!isAdded()) {
                                            return;
                                        }

                                        ToastUtils.showPlainMessage(message);
                                        clearCodeInputs();
                                        setButtonTextIdle(getString(R.string.mumu_sdk_alert_confirm));
                                    }

                                    @Override
                                    public void onData(CoinPayResponse response) {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        // A null response leaves the button disabled with its
                                        // paying text.
                                        if (response == null) {
                                            return;
                                        }

                                        //密码错误
                                        if (response.getCode() == 2102) {
                                            // The server's counts drive the failure tip, and zero
                                            // remaining chances lock the page; showPayFailure
                                            // already clears the code, so the next line clears it
                                            // a second time.
                                            showPayFailure(response.errorCount, response.remainChance);
                                            clearCodeInputs();
                                            return;
                                        }
                                        // 这里开启轮询。
                                        if (response.data != null && !TextUtils.isEmpty(response.data.orderId)) {
                                            // The nested data.orderId wins when present; otherwise
                                            // the top-level orderId is used, and if that is empty
                                            // pollTask just sets the button back to idle.
                                            GoodsInfoFragment.this.orderId = response.data.orderId;
                                        } else {
                                            GoodsInfoFragment.this.orderId = response.orderId;
                                        }
                                        // The first poll runs at once; later polls are re-posted
                                        // by pollTask itself.
                                        handler.post(pollTask);
                                    }
                                });
                    } else {
                        Logger.debug("GoodsInfoFragment", "sdk coin pay pwd success, but payState is not right");
                        // Any other state ends the whole flow as canceled through the host.
                        activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
                    }
                }
            });

            // These settings run only when arguments exist: the next button gets a taller height
            // from a dimension resource and a pay label.
            ViewGroup.LayoutParams layoutParams = nextButton.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_spacing_large);
            nextButton.setLayoutParams(layoutParams);
            nextButton.setText(activity.getResources().getString(R.string.mumu_sdk_pay_page_btn_content));

            TextView valueTextView = (TextView) root.findViewById(R.id.mumu_sdk_should_pay_value);
            valueTextView.setVisibility(View.VISIBLE);
            // The integer is shown as plain text, e.g. 600 shows as "600".
            valueTextView.setText(String.format("%s", goodValue));

            //商品
            TextView goodNameTextView = (TextView) root.findViewById(R.id.mumu_sdk_should_goods_name);
            goodNameTextView.setVisibility(View.VISIBLE);
            goodNameTextView.setText(goodName);
        }

        return root;
    }

    /**
     * Clears the code, restores the pay label and, when remainCount is zero or more, shows the
     * remaining-chances tip and tracks it; a negative count shows and tracks nothing. At zero the
     * page locks and the next button is disabled.
     */
    private void showPayFailure(int errorCount, int remainCount) {
        clearCodeInputs();

        nextButton.setText(activity.getResources().getString(R.string.mumu_sdk_pay_page_btn_content));

        //提示错误次数。
        if (remainCount >= 0) {
            failTipsView.setVisibility(View.VISIBLE);
            // The string resource is filled with remainCount, e.g. 2, and the result is parsed as
            // HTML so the resource's markup can style it.
            failTipsView.setText(
                    Html.fromHtml(activity.getResources().getString(R.string.mumu_sdk_commit_pay_pws_fial_tips, remainCount)));

            //锁死了。
            if (remainCount == 0) {
                locked = true;
                disableNextButton();
            }
            // The shown tip is tracked as the failure reason, with a fixed fallback text when it
            // is empty.
            if (failTipsView.getText() != null) {
                String failTip = failTipsView.getText().toString();
                if (!TextUtils.isEmpty(failTip)) EventTracker.trackPayApiCall(activity, 0, failTip);
                else EventTracker.trackPayApiCall(activity, 0, "平台币支付失败");
            }
        }
    }

    /**
     * Sends the typed code for server checking; code 2102 shows the failure state, and any other
     * non-null reply goes on to commitCoinOrder with the same code.
     */
    private void verifyPayPassword(final String co, final int goodValue, final int remainSdkCoinCount, final int payByCoinState) {
        SdkApiClient.getInstance().checkPayPassword(co, "pay_psw_change", new ResponseCallback<VerifyResponse>(activity) {
            @Override
            public void onFailure(int code, String message) {
                if (!isAdded()) {
                    return;
                }

                // A request failure enables the button again with the confirm text so the user can
                // retry.
                ToastUtils.showPlainMessage(message);
                clearCodeInputs();
                setButtonTextIdle(getString(R.string.mumu_sdk_alert_confirm));
            }

            @Override
            public void onData(VerifyResponse response) {
                if (!isAdded()) {
                    return;
                }

                // A null reply leaves the page as it is, with no order and no button change.
                if (response == null) {
                    return;
                }

                //密码错误
                if (response.getCode() == 2102) {
                    showPayFailure(response.errorCount, response.remainChance);
                    clearCodeInputs();
                    return;
                } else {
                    commitCoinOrder(co, goodValue, remainSdkCoinCount);
                }
            }
        });
    }

    /**
     * Creates an order paid partly in coins; on success it stores the returned order data on the
     * host and goes back, and any failure ends the flow as FAILED.
     */
    private void commitCoinOrder(final String code, final int goodValue,  final int remainSdkCoinCount) {
        if (activity.orderInfo == null
                || activity.orderInfo.getOrderInfo() == null) {
            // Unlike the click handler, a missing order here cancels the whole flow.
            activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
            return;
        }

        // The price is turned into hundredths and truncated to an int, e.g. "6.99" gives 699. The
        // next argument is the coin shortfall, e.g. 600 - 450 = 150, which goes negative when the
        // balance is larger than the value.
        int appValue = new BigDecimal(activity.orderInfo.getOrderInfo().price).multiply(new BigDecimal(100)).intValue();
        SdkApiClient.getInstance().createMixPayOrder(appValue,
                goodValue - remainSdkCoinCount,
                activity.orderInfo.getOrderInfo().orderId,
                activity.orderInfo.getOrderInfo().productId,
                activity.orderInfo.getOrderInfo().productName,
                1,
                new BigDecimal(activity.orderInfo.getOrderInfo().price).floatValue(),
                activity.orderInfo.getOrderInfo().callbackUrl,
                activity.orderInfo.getOrderInfo().serverId,
                activity.orderInfo.getOrderInfo().roleId,
                "",
                code,
                new ResponseCallback<OrderCreateResponse>(activity) {
                    @Override
                    public void onFailure(int code, String message) {
                        if (!isAdded()) {
                            return;
                        }

                        ToastUtils.showPlainMessage(message);
                        // A failure here finishes the flow instead of allowing a retry.
                        activity.reportAndFinish(PayChannelUtil.PayResult.FAILED);
                    }

                    @Override
                    public void onData(OrderCreateResponse response) {
                        if (!isAdded()) {
                            return;
                        }

                        // A reply without a non-empty order id counts as failure.
                        if (response == null || response.data == null || TextUtils.isEmpty(response.data.orderId)) {
                            activity.reportAndFinish(PayChannelUtil.PayResult.FAILED);
                            return;
                        }
                        activity.orderInfo.setOrderData(response.data);
                        // Saves the new order data on the host and then leaves through the
                        // activity's back handling.
                        activity.onBackPressed();
                    }
                });
    }

    /**
     * The idle setter enables the button and the loading setter below disables it, so the label
     * and the enabled state change together.
     */
    private void setButtonTextIdle(String text) {
        enableNextButton();
        nextButton.setText(text);
    }

    private void setButtonTextWithLoading(String text) {
        disableNextButton();
        nextButton.setText(text);
    }

    private void showChangePwsButton() {
        changePwsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop dropped the queued poll, so an order that was being polled is polled again.
        if (!active && !TextUtils.isEmpty(orderId)) {
            handler.post(pollTask);
        }
        // Set after the check above, so the first start, with active already true, never posts a
        // poll.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marking the page inactive makes status replies that are still in flight return early,
        // and removing the callback drops any queued poll.
        active = false;
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // touched is inherited; its value is reported when the fragment is destroyed.
        EventTracker.trackCoinPasswordEntry(activity, touched);
    }

    /**
     * Fetches the status of orderId. Status 4 pops the back stack and shows the success result.
     * Status 2 or 3 shows the message and enables the button again. Any other status polls again
     * after 500 ms. A request failure shows a toast and stops polling, leaving the button
     * disabled.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // With no order id there is nothing to poll, so the button goes back to idle.
            if (TextUtils.isEmpty(orderId)) {
                setButtonTextIdle(getString(R.string.mumu_sdk_alert_confirm));
                return;
            }
            SdkApiClient.getInstance().fetchCoinPayOrderStatus(orderId,
                    new ResponseCallback<OrderResponse>(activity) {
                        @Override
                        public void onFailure(int code, String message) {
                            if (!isAdded()) {
                                return;
                            }

                            EventTracker.trackPayApiCall(activity, 0, message);
                            ToastUtils.showPlainMessage(message);
                        }

                        @Override
                        public void onData(OrderResponse response) {
                            if (!isAdded()) {
                                return;
                            }

                            // A reply that arrives after onStop is dropped without a re-post;
                            // onStart posts a new poll if orderId is still set.
                            if (!active) {
                                return;
                            }

                            // A null reply or data stops polling and leaves the button disabled.
                            if (response == null || response.data == null) {
                                return;
                            }

                            //成功
                            if (response.data.status == 4) {
                                EventTracker.trackPayApiCall(activity, 1, "");
                                HashMap<String, Object> properties = new HashMap<>();
                                if (activity.orderInfo != null
                                        && activity.orderInfo.getOrderInfo() != null) {
                                    if (!TextUtils.isEmpty(activity.orderInfo.getOrderInfo().orderId)) {
                                        properties.put("payment_order_id", activity.orderInfo.getOrderInfo().orderId);
                                    }
                                }
                                AnalyticsEvents.reportEvent("funds_with_coin_pay_success", properties);
                                // The back stack is popped right away, before the result page is
                                // shown.
                                activity.getSupportFragmentManager().popBackStackImmediate();
                                activity.showFragment(PayResultFragment
                                        .newInstance(PayChannelUtil.PayChannel.SDK_COIN, PayChannelUtil.PayResult.SUCCESS, response.getMsg()));
                                //失败
                            } else if (response.data.status == 3 || response.data.status == 2) {
                                ToastUtils.showPlainMessage(response.getMsg());
                                setButtonTextIdle(getString(R.string.mumu_sdk_alert_confirm));
                                EventTracker.trackPayApiCall(activity, 0, response.getMsg());
                                //继续轮询。
                            } else {
                                // Polling goes on at 500 ms intervals until a final status, a
                                // request failure or onStop.
                                handler.postDelayed(pollTask, 500);
                            }
                        }
                    });
        }
    };
}
