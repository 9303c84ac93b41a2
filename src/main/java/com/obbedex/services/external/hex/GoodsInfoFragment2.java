/*
 * Runs a checkout page inside the host activity. It first loads the pay methods allowed for the
 * pay type and binds them to the rows of a fixed container. It then fetches a coupon choice, picks
 * a default pay mode (0 coupon, 1 coin balance, 2 neither) and draws the prices. The shared
 * activity.orderInfo carries the chosen method key, coupon and pay mode between these steps and on
 * to later pages. Pressing pay checks the pay password and a spending limit, then routes by pay
 * mode and channel to a coin confirm page, a dummy pay activity or a QR page. Results come back
 * through onActivityResult into onPayResult, and a pending mixed-pay order bypasses the fetch and
 * jumps to the selected channel.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.coupon.WebDialogFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the back-press listener so that back opens a confirmation dialog instead of leaving
 * the payment page at once.
 */
public class GoodsInfoFragment2 extends BaseFragment implements BackPressListener2
{
    /**
     * Radio image for pay mode 2 (no coupon, no coin); refreshPayUi switches it between the
     * selected and unselected drawables.
     */
    private ImageView nothingRadio;

    /**
     * One instance is attached to each bound pay-method row and carries that row's channel and
     * server key, so a click needs no lookup to know what was chosen.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private PayChannel channel;
        private String payMethodKey;
        PayMethodClickListener(PayChannel channel, String payMethodKey)
        {
            this.channel = channel;
            this.payMethodKey = payMethodKey;
        }
        @Override
        public void onClick(View view)
        {
            // Clears every row first so that only the clicked row ends up marked selected.
            resetPayMethodViews();
            PayMethodView tab = (PayMethodView) view;
            tab.setSelected();
            if (activity != null && activity.orderInfo != null) {
                // The stored key is read back in bindPayMethods as the default choice, so a rebind
                // after retry or reload reselects the same method instead of the server default.
                activity.orderInfo.setExtraInfo(payMethodKey);
            }
            // setupPayButton and doPay read this field; while it is null the pay button does
            // nothing.
            selectedChannel = channel;
        }
    }

    /**
     * Groups the coupon steps; each method reads and writes the coupon on activity.orderInfo and
     * returns early when that object is null.
     */
    private class CouponController {

        /**
         * Asks the server only when the order has no coupon yet; otherwise it just redraws, so a
         * coupon already chosen (for example via the selector) survives a reload of the pay
         * methods.
         */
        private void fetchCoupons() {
            if (activity.orderInfo == null) {
                return;
            }
            if (activity.orderInfo.getCoupon() == null) {
                // The price string becomes cents through a double and an int cast, e.g. "6" gives
                // 600; the cast drops any fraction, and an empty or non-numeric price makes
                // Double.valueOf throw.
                SdkApiClient.getInstance().fetchOrderCouponChoice((int) (Double.valueOf(price) * 100), payType, new ActivityCallback<OrderInfoResponse>(getActivity()) {
                    @Override
                    public void handleResult(final OrderInfoResponse data) {
                        // The reply can arrive after the fragment has been detached; without this
                        // guard the handler would touch views and resources of a fragment that is
                        // gone.
                        if (!isAdded()) {
                            return;
                        }
                        OrderInfoResponse.CouponInfo couponInfo = data.getOrderInfo();
                        if (couponInfo != null) {
                            // needFinish is set when the server's choice already carries a coupon
                            // id; refreshPayUi keeps the coupon row visible when hasCoupon or
                            // needFinish is true.
                            couponInfo.setHasUsableCoupon(data.getUsableCount() > 0);
                            activity.orderInfo.setNeedFinish(!TextUtils.isEmpty(couponInfo.getCouponId()));
                        }
                        // Stores the server's choice even when it is null, then continues to
                        // default pay-mode selection.
                        activity.orderInfo.setCoupon(data.getOrderInfo());
                        refreshAfterCoupon();
                    }

                    @Override
                    public void showToast(String message) {
                        if (!isAdded()) {
                            return;
                        }
                        super.showToast(message);
                        activity.orderInfo.setCoupon((OrderInfoResponse.CouponInfo) null);//不使用优惠券支付
                        refreshAfterCoupon();
                    }
                });
            } else {
                refreshPayUi();
            }
        }

        /**
         * Reached from onActivityResult for request code 2 with RESULT_OK; only a CouponInfo under
         * "select_coupon" replaces the order's coupon, any other extra leaves it untouched and
         * skips the redraw.
         */
        private void handleCouponResult(Intent data) {
            if (activity.orderInfo == null) {
                return;
            }
            Serializable object = data.getSerializableExtra("select_coupon");
            if (object instanceof OrderInfoResponse.CouponInfo) {
                activity.orderInfo.setCoupon((OrderInfoResponse.CouponInfo) object);
                refreshPayUi();
            }
        }

        /**
         * Runs after the server's coupon answer; applyDefaultPayMode picks a mode from the new
         * coupon state and redraws the page.
         */
        private void refreshAfterCoupon() {
            if (activity.orderInfo == null) {
                return;
            }

            applyDefaultPayMode();
        }

        /**
         * Passes the current price and coupon to the selector and sets this fragment as its target
         * so the selector can return its choice; the selector slides in from the right.
         */
        private void openCouponSelect() {
            if (activity.orderInfo == null) {
                return;
            }
            Fragment couponSelectFragment = CouponSelectFragment.newInstance(price, activity.orderInfo.getCoupon());
            couponSelectFragment.setTargetFragment(GoodsInfoFragment2.this, 0);
            activity.showFragmentWithAnimations(couponSelectFragment, R.anim.mumu_sdk_slide_in_right, R.anim.mumu_sdk_slide_out_left, true);
        }

    }

    /**
     * Created with the fragment, so its methods see this fragment's fields and activity through
     * the enclosing instance.
     */
    private CouponController couponController = new CouponController();
    private View rootView;
    private View goodsInfoContainer;
    private View emptyPayMethodsView;
    private LoadingView loadingView;
    private View retryView;
    private TextView couponButton;
    private View couponContainer;
    private TextView couponArrow;
    private TextView couponNotify;
    private TextView realPayText;
    private TextView totalPriceText;
    private TextView consumeNotice;
    private LinearLayout payMethodsContainer;
    private PayChannel selectedChannel;

    private ImageView couponRadio;
    private ImageView sdkCoinRadio;
    private ViewGroup coinContainer;
    private ViewGroup nothingContainer;
    private TextView totalSdkCoinDes;
    private TextView totalSdkCoinDeduct;
    private TextView chargeSdkCoinDes;
    private ViewGroup payModeContainer;
    /**
     * Coin balance from the pay-methods reply; it is compared with priceCents and formatted by
     * formatPrice, so it is on the same cents scale as the price.
     */
    private int coinBalance;
    /**
     * Set to true when the reply lists the "payment_sdk_coin" method; nothing here sets it back to
     * false.
     */
    private boolean hasSdkCoinPay;
    /**
     * Holds one of the MODE_SDK_COIN constants after updateSdkCoinState; the initial 0 matches
     * none of them, so getCoinHint returns an empty string and the coin deduction texts are left
     * unset.
     */
    private int coinMode = 0;
    /**
     * Full price in cents, computed in applyPayInfo; used for the coin comparison and the spending
     * check, before any coupon or coin deduction.
     */
    private int priceCents;

    private String price;
    /**
     * 1 enables the coupon/coin/none pay modes; 2 hides them, and startPayDummy drops the coupon
     * for it.
     */
    private int payType;


    /**
     * Packs the arguments under the keys onCreateView reads back; the user id is stored under
     * "USER_NAME".
     */
    public static GoodsInfoFragment2 newInstance(String userId, String productName, String price, int payType) {
        GoodsInfoFragment2 instance = new GoodsInfoFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("USER_NAME", userId);
        bundle.putString("PRODUCT_NAME", productName);
        bundle.putString("PRICE", price);
        bundle.putInt("PAY_TYPE", payType);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resizes the host container for this page before any view is built.
        activity.setContainerSize(getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_width),
                getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_goods_info_frame_width_new_new
                ));
        String userId = getArguments().getString("USER_NAME", "");
        String productName = getArguments().getString("PRODUCT_NAME", "");
        price = getArguments().getString("PRICE", "");
        // A missing PAY_TYPE argument defaults to 1, the mode that offers coupon and coin choices.
        payType = getArguments().getInt("PAY_TYPE", 1);
        activity.setPayState(PayChannelUtil.PayState.PAYING);
        activity.onModeChanged(payType);
        // The root view is inflated once and cached; on later calls it is detached from its old
        // parent first, because a view with a parent cannot be added to another container again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_goods_info_new_sdk_coin, container, false);
            if (activity.orderInfo != null && activity.orderInfo.getOrderInfo() != null &&
                    !TextUtils.isEmpty(activity.orderInfo.getOrderInfo().productId)) {
                // The page view is tracked only on first inflation and only when the order has a
                // non-empty product id.
                EventTracker.trackPayPageView(activity, activity.orderInfo.getOrderInfo().productId, productName);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Finishes any pending removal transition so removeView actually detaches the
                // cached view.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        final NewTitleBarView titleBar = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        // Closing through the title bar reports a cancel without the confirmation that back press
        // shows.
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackEvent("payment_cancel");
                activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
            }
        });

        TextView nicknameView = rootView.findViewById(R.id.mumu_sdk_pay_nickname);
        nicknameView.setText(String.format(getString(R.string.mumu_sdk_user_center_id_goods_info_page),
                String.valueOf(UserManager.getInstance().getCurrentUserId())));

        TextView idView = rootView.findViewById(R.id.mumu_sdk_pay_id);
        // The id line is shown only for accounts bound to a mobile number; otherwise it is removed
        // from the layout.
        if (UserManager.getInstance().getAccount() != null && UserManager.getInstance().getAccount().isBindMobile()) {
            idView.setText(String.format(getString(R.string.mumu_sdk_user_center_id_goods_info_id), userId));
        } else {
            idView.setVisibility(View.GONE);
        }

        TextView productView = rootView.findViewById(R.id.mumu_sdk_pay_item_name);
        productView.setText(productName);

        TextView priceView = rootView.findViewById(R.id.mumu_sdk_pay_price);
        priceView.setText(getString(R.string.mumu_sdk_pay_price_origin, price));

        goodsInfoContainer = rootView.findViewById(R.id.mumu_sdk_goods_info_container);
        loadingView = rootView.findViewById(R.id.mumu_sdk_loading);
        retryView = rootView.findViewById(R.id.mumu_sdk_retry_view);
        emptyPayMethodsView = rootView.findViewById(R.id.mumu_sdk_empty_pay_methods_view);
        payMethodsContainer = rootView.findViewById(R.id.mumu_sdk_pay_methods_container);
        couponButton = rootView.findViewById(R.id.mumu_sdk_pay_coupon);
        couponContainer = rootView.findViewById(R.id.mumu_sdk_coupon_container);
        couponArrow = rootView.findViewById(R.id.mumu_sdk_pay_coupon_arrow);
        couponNotify = rootView.findViewById(R.id.mumu_sdk_pay_coupon_notify);
        realPayText = rootView.findViewById(R.id.mumu_sdk_pay_real_pay);
        totalPriceText = rootView.findViewById(R.id.mumu_sdk_total_price);
        consumeNotice = rootView.findViewById(R.id.mumu_sdk_consume_notice);
        // Opening the coupon selector is ignored while the coin channel is selected or the page is
        // a pay-type-2 page.
        View.OnClickListener onCouponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedChannel != PayChannel.SDKCOINPAY &&
                        payType != 2) {
                    AnalyticsEvents.trackEvent("payment_coupon");
                    couponController.openCouponSelect();
                }
            }
        };
        couponNotify.setOnClickListener(onCouponClickListener);
        couponArrow.setOnClickListener(onCouponClickListener);
        // Maps the clicked view id to a pay mode: the coupon radio or coupon button select 0, the
        // coin row 1, the "nothing" row 2.
        View.OnClickListener onPayModeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idInt = v.getId();

                if (idInt == R.id.mumu_sdk_pay_mode_coupon_radio ||
                        idInt == R.id.mumu_sdk_pay_coupon) {
                    selectPayMode(0);
                } else if (idInt == R.id.mumu_sdk_coin_container) {
                    selectPayMode(1);
                } else if (idInt == R.id.mumu_sdk_nothing_container) {
                    selectPayMode(2);

                }
            }
        };
        couponRadio = rootView.findViewById(R.id.mumu_sdk_pay_mode_coupon_radio);
        sdkCoinRadio = rootView.findViewById(R.id.mumu_sdk_pay_mode_sdk_coin_radio);
        nothingRadio = rootView.findViewById(R.id.mumu_sdk_pay_mode_nothing_radio);
        coinContainer = rootView.findViewById(R.id.mumu_sdk_coin_container);
        nothingContainer = rootView.findViewById(R.id.mumu_sdk_nothing_container);
        totalSdkCoinDes = rootView.findViewById(R.id.mumu_sdk_total_sdk_coin_des);
        totalSdkCoinDeduct = rootView.findViewById(R.id.mumu_sdk_total_sdk_coin_deduct);
        chargeSdkCoinDes = rootView.findViewById(R.id.mumu_sdk_charge_sdk_coin_des);
        payModeContainer = rootView.findViewById(R.id.mumu_sdk_pay_mode_container);
        coinContainer.setOnClickListener(onPayModeClickListener);
        nothingContainer.setOnClickListener(onPayModeClickListener);
        couponRadio.setOnClickListener(onPayModeClickListener);
        couponButton.setOnClickListener(onPayModeClickListener);
        // Retry reruns the whole fetch, including the loading overlay and the coupon fetch on
        // success.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayMethods();
            }
        });
        consumeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponPage();
            }
        });
        // Order matters: with a pending mixed-pay order requestPayMethods returns at once and
        // refreshMixPay consumes that order; without one, refreshMixPay returns immediately.
        requestPayMethods();
        refreshMixPay();
        return rootView;
    }

    /**
     * Request code 1 comes from the dummy pay activity started by startPayDummy, and 2 is handled
     * as a coupon selection; other codes and any non-OK result are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // A missing code yields -1, which onPayResult treats as non-success: it asks the
            // server to close the order and then logs an unsupported code.
            int code = data.getIntExtra("pay_result_code", -1);
            String msg = data.getStringExtra("pay_result_msg");
            PayChannel channel = (PayChannel) data.getSerializableExtra("pay_result_channel");
            onPayResult(channel, code, msg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponController.handleCouponResult(data);
        }
    }

    /**
     * Values for coinMode, chosen in updateSdkCoinState by comparing coinBalance with priceCents.
     */
    private static final int MODE_SDK_COIN_ENOUGH = 1;
    private static final int MODE_SDK_COIN_NOT_ENOUGH = 2;
    private static final int MODE_SDK_COIN_ZERO = 3;

    /**
     * Shows the loading panel and fetches the methods for payType; a failure shows only the retry
     * view, and success binds the rows before fetching coupons.
     */
    private void requestPayMethods() {
        // do nothing for mix pay
        if (activity != null && activity.orderInfo != null && activity.orderInfo.getPendingOrder() != null) {
            Logger.info("GoodsInfoFragment", "requestPayMethods: do nothing for mix pay");
            return;
        }

        hideAllPanels();
        loadingView.setVisibility(View.VISIBLE);
        SdkApiClient.getInstance().fetchPayMethods(payType, new ResponseCallback<PayMethodsResponse>(getActivity()) {
            @Override
            public void onFailure(int headerCode, String headerMessage) {
                if (!isAdded()) {
                    return;
                }
                hideAllPanels();
                retryView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onData(PayMethodsResponse results) {
                if (!isAdded()) {
                    return;
                }
                bindPayMethods(results);
                // Coupons are fetched after binding because binding sets coinBalance and
                // hasSdkCoinPay, which applyDefaultPayMode reads through canUseSdkCoin.
                couponController.fetchCoupons();
            }
        });
    }

    /**
     * Records the balance, detects the coin method and derives priceCents and coinMode; e.g. price
     * "6.5" gives 650 cents, and a balance of 300 then gives MODE_SDK_COIN_NOT_ENOUGH.
     */
    private void applyPayInfo(PayMethodsResponse results) {
        if (results != null && rootView != null) {
            coinBalance = results.coinBalance;
            ArrayList<PayMethodsResponse.PayMethod> items = results.items;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < results.items.size(); i++) {
                    if ("payment_sdk_coin".equals(results.items.get(i).key)) {
                        hasSdkCoinPay = true;
                        break;
                    }
                }
            }
        }
        // BigDecimal keeps the decimal price exact before scaling; intValue drops any digits past
        // cents, and an empty or non-numeric price throws NumberFormatException.
        priceCents = new BigDecimal(price).multiply(new BigDecimal(100)).intValue();
        updateSdkCoinState();
    }

    /**
     * A null reply, an empty item list, no supported and enabled method, or no bound row all end
     * on the empty view; otherwise the goods panel is shown with a method preselected.
     */
    private void bindPayMethods(PayMethodsResponse results) {
        if (results == null) {
            hideAllPanels();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        applyPayInfo(results);

        // The pay button listener is attached before the empty checks, so it exists even when the
        // empty view ends up showing.
        setupPayButton();
        // 没有任何商品, 显示空视图
        if (results.items == null || results.items.size() == 0) {
            hideAllPanels();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // 如果没有支持的支付方式, 也显示空视图
        ArrayList<PayMethodsResponse.PayMethod> methods = new ArrayList<>();
        // Keeps only enabled methods whose key is in SUPPORTED_PAY_METHOD, in server order.
        for (PayMethodsResponse.PayMethod payMethod : results.items) {
            if (PayMethodsResponse.PayMethod.SUPPORTED_PAY_METHOD.contains(payMethod.key) &&
                    payMethod.enabled) {
                methods.add(payMethod);
            }
        }

        if (methods.size() == 0) {
            hideAllPanels();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // 先隐藏全部子View
        int childCount = payMethodsContainer.getChildCount();
        // INVISIBLE keeps each row's space while binding; rows left unused are removed from the
        // layout below.
        for (int i = 0; i < childCount; ++i) {
            payMethodsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        // 将数据绑定进子View
        int bindChildId = 0;
        // Each recognized key takes the next free row; unrecognized keys are skipped without using
        // a row, and binding stops when rows run out. With 3 rows and methods [alipay_app,
        // weixin_h5], rows 0 and 1 are bound and row 2 becomes GONE.
        for (PayMethodsResponse.PayMethod payMethod : methods) {
            if (bindChildId >= childCount) {
                break;
            }

            PayMethodView row = (PayMethodView) payMethodsContainer.getChildAt(bindChildId);
            row.setVisibility(View.VISIBLE);
            ImageView icon = row.findViewById(R.id.mumu_sdk_pay_methods_icon);
            TextView name = row.findViewById(R.id.mumu_sdk_pay_methods_name);
            row.loadIcon(payMethod.label);
            if ("payment_alipay_app".equals(payMethod.key))  {
                row.setPayMethodKey(payMethod.key);
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay_new);
                name.setText(payMethod.name);
                row.setOnClickListener(new PayMethodClickListener(PayChannel.ALIAPPPAY, payMethod.key));
            } else if ("payment_alipay_qrcode".equals(payMethod.key)) {
                row.setPayMethodKey(payMethod.key);
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay_new);
                name.setText(payMethod.name);
                row.setOnClickListener(new PayMethodClickListener(PayChannel.ALISUPERQRPAY, payMethod.key));
            } else if ("payment_weixin_qrcode".equals(payMethod.key)) {
                row.setPayMethodKey(payMethod.key);
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin_new);
                name.setText(payMethod.name);
                row.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINQRPAY, payMethod.key));
            } else if ("payment_weixin_h5".equals(payMethod.key)) {
                row.setPayMethodKey(payMethod.key);
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin_new);
                name.setText(payMethod.name);
                row.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINH5PAY, payMethod.key));
            } else {
                continue;
            }

            row.setVisibility(View.VISIBLE);
            bindChildId++;
        }

        // Unused rows are set GONE only when at least one row was bound; with none bound they stay
        // INVISIBLE under the empty view.
        if (bindChildId < childCount && bindChildId > 0) {
            for (int i = bindChildId; i < childCount; ++i) {
                PayMethodView row = (PayMethodView) payMethodsContainer.getChildAt(i);
                row.setVisibility(View.GONE);
            }
        }

        // A key stored on the order by an earlier click wins over the server's defaultChoice.
        String defaultChoice = results.defaultChoice;
        if (activity != null && activity.orderInfo != null &&
                !TextUtils.isEmpty(activity.orderInfo.getExtraInfo())) {
            defaultChoice = activity.orderInfo.getExtraInfo();
        }
        // Selection goes through a simulated click, so selectedChannel and the stored key are set
        // by PayMethodClickListener.
        selectPayMethod(defaultChoice);

        hideAllPanels();
        // A supported key outside the four handled ones binds no row, so bindChildId can still be
        // 0 here.
        if (bindChildId == 0) {
            emptyPayMethodsView.setVisibility(View.VISIBLE);
        } else {
            goodsInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the first row whose stored key equals the given key and clicks it; with an empty key,
     * no rows, or no match, the current selection and selectedChannel stay as they were.
     */
    private void selectPayMethod(String key) {
        if (TextUtils.isEmpty(key) || payMethodsContainer == null ||
                payMethodsContainer.getChildCount() <= 0) {
            return;
        }

        for (int i = 0 ; i < payMethodsContainer.getChildCount(); ++i) {
            PayMethodView view = (PayMethodView) payMethodsContainer.getChildAt(i);
            if (TextUtils.equals(key, view.getPayMethodKey())) {
                view.performClick();
                return;
            }
        }
    }

    /**
     * Only PayMethodView children are reset; other child views are left alone.
     */
    private void resetPayMethodViews() {
        int childCount = payMethodsContainer.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0 ;i < childCount; ++i) {
            View view = payMethodsContainer.getChildAt(i);
            if (view instanceof PayMethodView) {
                ((PayMethodView) view).setUnselected();
            }
        }
    }

    /**
     * Hides the goods panel, empty view, retry view and loading view together; callers then make
     * exactly the one panel they need visible.
     */
    private void hideAllPanels() {
        goodsInfoContainer.setVisibility(View.INVISIBLE);
        emptyPayMethodsView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Paying requires a chosen channel. Coin mode also requires a pay password to be set first.
     * The anti-addiction spending check runs with a loading overlay, and payment starts only once
     * the check succeeds.
     */
    private void setupPayButton() {
        // Requires the cached root view; each bind sets a new listener that replaces the previous
        // one on the button.
        if (rootView == null) {
            return;
        }
        ((MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedChannel == null) {
                    return;
                }
                // 需要先设置支付密码
                if (needSetPayPassword(activity.orderInfo.getPayMode())) {
                    activity.showFragmentNamed(SetPswGuideFragment.newInstance(), true, "SetPswGuideFragment");
                    return;
                }
                loadingView.startRotation();
                loadingView.setVisibility(View.VISIBLE);
                // The spending check uses priceCents, the full price; the loading overlay stays up
                // until the callback hides it on either outcome.
                ScreenTimeController.INSTANCE.checkConsume(activity.orderInfo.getOrderInfo().roleId, priceCents,
                        new ScreenTimeController.ConsumeCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.hide();
                        if (success) {
                            doPay(selectedChannel);
                        } else {
                            ScreenTimeController.INSTANCE.showNotice(activity, message, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Tracks the payment, then routes: pay mode 1 opens the coin confirm page when the balance
     * covers part or all of the price and cancels otherwise; other modes route by channel, and
     * channels not listed do nothing.
     */
    private void doPay(final PayChannel channel) {
        if (payType == 2) {
            EventTracker.trackMuCoinRecharge(activity, activity.orderInfo);
        }
        EventTracker.trackPayment(activity, activity.orderInfo, channel, payType, activity.orderInfo.payModeName(), activity.orderInfo.hasCoupon(), getCoinHint());

        if (activity.orderInfo.getPayMode() == 1) { // 币支付
            if (coinMode != MODE_SDK_COIN_ENOUGH &&
                    coinMode != MODE_SDK_COIN_NOT_ENOUGH) {
                Logger.error("GoodsInfoFragment", "doPay: sdk coin mode state error");
                activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
            } else {
                // The confirm page receives the full price, the balance and coinMode, so it can
                // tell a full coin payment from a partial one.
                BaseFragment checkPayFragment = GoodsInfoFragment.newInstance(priceCents, coinBalance, activity.orderInfo.getOrderInfo().productName, coinMode);
                activity.showFragmentOptional(checkPayFragment, true);
            }
        } else {
            switch (channel) {
                case ALIAPPPAY:
                case WEIXINH5PAY:
                    // App and H5 channels go through the dummy activity with request code 1, whose
                    // result returns through onActivityResult.
                    startPayDummy(GoodsInfoFragment2.this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                    break;
                case ALISUPERQRPAY:
                case WEIXINQRPAY:
                    BaseFragment qrpayFragment = ScanPayFragment.newInstance(PayChannelUtil.toPayChannel(channel), activity.orderInfo.getPayMode(), payType);
                    activity.showFragment(qrpayFragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only coin mode (1) needs a pay password; with no profile found this returns false and
     * payment proceeds.
     */
    private boolean needSetPayPassword(int payModeT) {
        if (payModeT == 1) {
            UserProfile profile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
            if (profile != null && !profile.isSetPayPsw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps payType 2 to 2 and every other pay type to 1.
     */
    private int getPayPswType() {
        if (payType == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Turns cents into a price string without trailing zeros, rounding half up at two decimals:
     * 650 gives "6.5", 600 gives "6", 1 gives "0.01".
     */
    private String formatPrice(int price) {
        DecimalFormat df = new DecimalFormat("0.##");
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(2);
        return df.format(new BigDecimal(price)
                .divide(new BigDecimal(100),2, RoundingMode.HALF_UP));
    }

    /**
     * Applies the pending mixed-pay order to the order info and clears it, so a later call returns
     * early, then goes straight to channel routing without showing the method list.
     */
    private void refreshMixPay() {
        if (activity == null || activity.orderInfo == null) {
            return;
        }
        if (activity.orderInfo.getPendingOrder() == null) {
            return;
        }

        activity.orderInfo.applyPendingOrder();
        activity.orderInfo.clearPendingOrder();

        // jump
        GoodsInfoFragment2.this.handlePayChannel(selectedChannel);
    }

    /**
     * For payType 1, coupon mode wins when a coupon exists or the mode is already 0; otherwise
     * coin mode is chosen if usable, and mode 2 otherwise. Every other pay type gets mode 2. E.g.
     * no coupon, mode 2, balance 300 with the coin method gives mode 1.
     */
    private void applyDefaultPayMode() {
        if (activity == null || activity.orderInfo == null) {
            return;
        }
        if (payType == 1 && (activity.orderInfo.hasCoupon() ||
                activity.orderInfo.getPayMode() == 0)) {
            activity.orderInfo.setPayMode(0);
        } else if (payType == 1 && canUseSdkCoin()) {
            activity.orderInfo.setPayMode(1);
        } else {
            activity.orderInfo.setPayMode(2);
        }
        refreshPayUi();
    }

    /**
     * Redraws radios, row visibility, coupon text, coin text and totals from the current pay mode,
     * coupon and coinMode; mode -1 cancels the payment instead.
     */
    private void refreshPayUi()
    {
        if (activity != null && activity.orderInfo != null &&
                activity.orderInfo.getPayMode() == -1) {
            Logger.error("GoodsInfoFragment", "refreshCurrentPageUI: state is error");
            activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
            return;
        }

        // All three radios are cleared first so that exactly one is marked when the mode is 0, 1
        // or 2.
        couponRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_no_selected);
        sdkCoinRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_no_selected);
        nothingRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_no_selected);
        if (activity.orderInfo.getPayMode() == 0) {
            couponRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_selected_bg);
        } else if (activity.orderInfo.getPayMode() == 1) {
            sdkCoinRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_selected_bg);
        } else if (activity.orderInfo.getPayMode() == 2) {
            nothingRadio.setImageResource(R.drawable.mumu_sdk_icon_pay_selected_bg);
        }
        // The "nothing" row only makes sense next to another option, so it is shown only when a
        // coupon or a usable coin balance is offered.
        if (payType == 1) {
            if (activity.orderInfo.hasCoupon() || activity.orderInfo.isNeedFinish()) {
                couponContainer.setVisibility(View.VISIBLE);
            } else {
                couponContainer.setVisibility(View.GONE);
            }
            if (canUseSdkCoin()) {
                coinContainer.setVisibility(View.VISIBLE);
            } else {
                coinContainer.setVisibility(View.GONE);
            }
            if (!(activity.orderInfo.hasCoupon() || activity.orderInfo.isNeedFinish() ||
                    canUseSdkCoin())) {
                nothingContainer.setVisibility(View.GONE);
            } else {
                nothingContainer.setVisibility(View.VISIBLE);
            }
        } else {
            payModeContainer.setVisibility(View.GONE);
            // Pay type 2 hides the mode choices and shows the bonus line only when both payCoin
            // and freeCoin are positive.
            if (payType == 2 && activity != null &&
                    activity.orderInfo != null && activity.orderInfo.getOrderInfo() != null &&
                    activity.orderInfo.getOrderInfo().payCoin > 0 && activity.orderInfo.getOrderInfo().freeCoin > 0) {
                chargeSdkCoinDes.setVisibility(View.VISIBLE);
                chargeSdkCoinDes.setText(getString(R.string.mumu_sdk_coin_charge_content_discounts, activity.orderInfo.getOrderInfo().payCoin, activity.orderInfo.getOrderInfo().freeCoin));
                chargeSdkCoinDes.setTextColor(couponButton.getResources().getColor(R.color.mumu_sdk_global_tips));
            }
        }

        // Without a coupon the notify line shows the select prompt in the no-coupon colors.
        if (!activity.orderInfo.hasCoupon()) {
            couponNotify.setVisibility(View.VISIBLE);
            couponNotify.setText(R.string.mumu_sdk_user_center_coupon_please_select);
            couponArrow.setTextColor(getResources().getColor(R.color.mumu_sdk_option_gray));
            updateCouponTextColor(false, true, true);
        }
        // In coupon mode the deduction is shown in red; in any other mode the same deduction is
        // shown grayed as not applied.
        if (activity.orderInfo.getPayMode() == 0) {
            if (activity.orderInfo.hasCoupon()) {
                couponNotify.setText(String.format(getString(R.string.mumu_sdk_new_coupon_deduct_value_int), formatPrice(activity.orderInfo.getCoupon().getDeductPrice())));
                couponNotify.setVisibility(View.VISIBLE);
                couponArrow.setVisibility(View.VISIBLE);
                couponArrow.setTextColor(getResources().getColor(R.color.mumu_sdk_option_gray));
                updateCouponTextColor(true, false, true);
            }
        } else {
            if (activity.orderInfo.hasCoupon()) {
                couponNotify.setText(String.format(getString(R.string.mumu_sdk_coupon_deduct_value_des), formatPrice(activity.orderInfo.getCoupon().getDeductPrice())));
                couponNotify.setVisibility(View.VISIBLE);
                couponArrow.setVisibility(View.VISIBLE);
                couponArrow.setTextColor(getResources().getColor(R.color.mumu_sdk_global_dis_enable));
                updateCouponTextColor(false, true, true);
            }
        }
        // The deduction line shows the full price when coinMode is ENOUGH and the balance as money
        // when NOT_ENOUGH; red marks coin mode as active, gray as inactive.
        if (canUseSdkCoin()) {
            totalSdkCoinDes.setText(String.format(getString(R.string.mumu_sdk_new_coin_balance_value), coinBalance));
            if (activity.orderInfo.getPayMode() == 1) {
                totalSdkCoinDeduct.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_red));
                if (coinMode == MODE_SDK_COIN_ENOUGH) {
                    totalSdkCoinDeduct.setText(String.format(getString(R.string.mumu_sdk_new_coupon_deduct_value), price));
                } else if (coinMode == MODE_SDK_COIN_NOT_ENOUGH) {
                    totalSdkCoinDeduct.setText(String.format(getString(R.string.mumu_sdk_new_coupon_deduct_value), formatPrice(coinBalance)));
                }
            } else {
                totalSdkCoinDeduct.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_dis_enable));
                if (coinMode == MODE_SDK_COIN_ENOUGH) {
                    totalSdkCoinDeduct.setText(String.format(getString(R.string.mumu_sdk_new_coin_deduct_value), price));
                } else if (coinMode == MODE_SDK_COIN_NOT_ENOUGH) {
                    totalSdkCoinDeduct.setText(String.format(getString(R.string.mumu_sdk_new_coin_deduct_value), formatPrice(coinBalance)));
                }
            }
        }

        if (activity.orderInfo.getPayMode() == 0) {
            if (activity.orderInfo.hasCoupon()) {
                OrderInfoResponse.CouponInfo coupon = activity.orderInfo.getCoupon();
                if (coupon != null) {
                    // The amount due after the coupon is at least one cent: a shouldPay of 0
                    // becomes 1 and shows as 0.01.
                    int shouldPay = (coupon.getShouldPay() <= 0) ? 1 : coupon.getShouldPay();
                    totalPriceText.setText(getString(R.string.mumu_sdk_pay_price_format_new,
                             new BigDecimal(shouldPay).divide(new BigDecimal(100),2, RoundingMode.HALF_UP).floatValue()));
                    realPayText.setText(getString(R.string.mumu_sdk_pay_price_format_new,
                            new BigDecimal(shouldPay).divide(new BigDecimal(100),2, RoundingMode.HALF_UP).floatValue()));
                }
            } else {
                totalPriceText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
                realPayText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
            }
        } else if (activity.orderInfo.getPayMode() == 1) {
            // Coin mode total: ENOUGH shows 0, NOT_ENOUGH shows the remainder, e.g. 650 - 300 =
            // 350 cents shown as "3.5", and any other coinMode shows the full price.
            if (coinMode == MODE_SDK_COIN_ENOUGH) {
                totalPriceText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), "0"));
                realPayText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), "0"));
            } else if (coinMode == MODE_SDK_COIN_NOT_ENOUGH) {
                totalPriceText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), formatPrice(priceCents - coinBalance)));
                realPayText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), formatPrice(priceCents - coinBalance)));
            } else {
                totalPriceText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
                realPayText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
            }
        } else if (activity.orderInfo.getPayMode() == 2) {
            totalPriceText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
            realPayText.setText(String.format(getString(R.string.mumu_sdk_pay_price_final), price));
        } else {
            // A pay mode outside 0 to 2 ends the flow as failed.
            activity.reportAndFinish(PayChannelUtil.PayResult.FAILED);
        }
    }
    /**
     * Coin mode is offered only when the balance is positive and the server listed the coin
     * method.
     */
    private boolean canUseSdkCoin() {
        return coinBalance > 0 && hasSdkCoinPay;
    }

    /**
     * Stores the mode without checking it against what is offered and redraws; refreshPayUi
     * handles values outside 0 to 2.
     */
    private void selectPayMode(int mode) {
        activity.orderInfo.setPayMode(mode);
        refreshPayUi();
    }

    /**
     * Red marks a coupon in use, gray a usable but unused one, white none; the third flag sets the
     * arrow's visibility.
     */
    private void updateCouponTextColor(boolean isUsable, boolean hasUsableCoupon, boolean newUICouponAreaVisible)
    {
        if (isUsable) {
            couponNotify.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_red));
        } else {
            if (hasUsableCoupon) {
                couponNotify.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_dis_enable));
            } else {
                couponNotify.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_white));
            }
        }
        couponArrow.setVisibility(newUICouponAreaVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Text describing the coin state, passed to payment tracking; empty when coinMode is still 0.
     */
    private String getCoinHint() {
        if (coinMode == MODE_SDK_COIN_ENOUGH) {
            return getString(R.string.mumu_sdk_coin_enough);
        } else if (coinMode == MODE_SDK_COIN_NOT_ENOUGH) {
            return getString(R.string.mumu_sdk_coin_no_enough);
        } else if (coinMode == MODE_SDK_COIN_ZERO) {
            return getString(R.string.mumu_sdk_coin_no_coin);
        }
        return "";
    }

    /**
     * Zero balance gives ZERO, a balance below the price gives NOT_ENOUGH, and an equal or larger
     * balance gives ENOUGH; e.g. 650 against a price of 650 counts as enough.
     */
    private void updateSdkCoinState() {
        if (coinBalance == 0) {
            coinMode = MODE_SDK_COIN_ZERO;
        } else if (coinBalance < priceCents) {
            coinMode = MODE_SDK_COIN_NOT_ENOUGH;
        } else {
            coinMode = MODE_SDK_COIN_ENOUGH;
        }
    }

    /**
     * Routes a channel the same way as the non-coin branch of doPay, but tracks it as a mixed
     * payment and does not look at the pay mode.
     */
    private void handlePayChannel(final PayChannel channel)
    {
        EventTracker.trackMixPayment(activity, activity.orderInfo, channel, payType);
        switch (channel) {
            case ALIAPPPAY:
            case WEIXINH5PAY:
                startPayDummy(GoodsInfoFragment2.this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                break;
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                BaseFragment qrpayFragment = ScanPayFragment.newInstance(PayChannelUtil.toPayChannel(channel), activity.orderInfo.getPayMode(), payType);
                activity.showFragment(qrpayFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the screen-time FAQ url from the API client in a web dialog.
     */
    private void openCouponPage() {
        String url = SdkApiClient.getInstance().screenTimeFaqUrl();
        Logger.info(url);
        WebDialogFragment.show3(getActivity(), url);

    }

    /**
     * Throws IllegalArgumentException when the order is missing or invalid; otherwise it copies
     * the order fields into a PayParam and starts the dummy activity for a result with the given
     * request code.
     */
    public void startPayDummy(Fragment fragment, int requestCode, PayChannel channel, String resultCodeKey, String resultMsgKey, String resultChannelKey)
    {
        TitleConfig orderInfo = activity.orderInfo;
        if (orderInfo == null || !orderInfo.isOrderValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        TitleConfig.OrderParams orderParams = activity.orderInfo.getOrderInfo();
        OrderInfoResponse.CouponInfo coupon = activity.orderInfo.getCoupon();
        // 充值不使用优惠券
        if (payType == 2) {
            // Pay type 2 never sends a coupon, even when one is stored on the order.
            coupon = null;
        }
        // Filled in the slots that PayDummyActivity hands to PayManager.pay and PayOrder, the same
        // values ScanPayFragment.startPay passes.
        PayDummyActivity.PayParam params = new PayDummyActivity.PayParam();
        params.channel = channel;
        params.payOrderId = orderParams.orderId;
        params.amount = orderParams.price;
        params.extraInfo = orderParams.productId;
        params.callbackInfo = orderParams.productName;
        params.productId = orderParams.serverId;
        params.productName = orderParams.roleId;
        params.orderNo = orderParams.customData;
        params.productDesc = orderParams.callbackUrl;
        // The result key names tell the activity under which extras to return its outcome; they
        // must match what onActivityResult reads.
        params.resultCodeKey = resultCodeKey;
        params.messageKey = resultMsgKey;
        params.channelKey = resultChannelKey;
        // Without a coupon the id is null and the rebate 0; pointFlag carries the current pay
        // mode.
        params.couponId = coupon != null ? coupon.getCouponId() : null;
        params.couponRebate = coupon != null ? coupon.getDeductPrice() : 0;
        params.payType = payType;
        params.pointFlag = activity.orderInfo.getPayMode();
        PayDummyActivity.start(fragment, requestCode, params);
    }

    /**
     * Consumes every back press; the negative button cancels the payment and the positive button
     * only closes the dialog.
     */
    @Override
    public boolean onBackPressed()
    {
        AlertDialog2.AlertBuilder builder = new AlertDialog2.AlertBuilder(getActivity());
        builder.setTitle(getActivity().getString(R.string.mumu_sdk_pay_stop_confirm))
                .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
                    }
                })
                .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null)
                .show();
        return true;
    }

    /**
     * Codes: 1 success, 0 failure page, 3 cancel, 2 still paying, anything else only logs. Every
     * code other than 1 first asks the server to close the order when an order id exists, ignoring
     * that reply.
     */
    public void onPayResult(PayChannel result, int code, String msg)
    {
        Logger.info(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));
        PayChannelUtil.PayChannel record = PayChannelUtil.toPayChannel(result);
        EventTracker.trackPayApiCall(activity, code, msg);
        if (code != 1) {
            if (activity != null && activity.orderInfo != null && activity.orderInfo.getOrderInfo() != null && !TextUtils.isEmpty(activity.orderInfo.getOrderInfo().orderId)) {
                SdkApiClient.getInstance().closeOrderPayment(activity.orderInfo.getOrderInfo().orderId, new ResponseCallback<BaseResponse>(activity) {
                    @Override
                    public void onFailure(int headerCode, String headerMessage) {
                    }

                    @Override
                    public void onData(BaseResponse results) {
                    }
                });
            }
        }
        switch (code)
        {
            case 1: // 充值结果页跳转

                activity.setPayState(PayChannelUtil.PayState.SUCCESS);
                // For pay type 2 the success page depends on whether a pay password is already
                // set.
                if (payType == 2) {
                    UserProfile profile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
                    if (profile != null && profile.isSetPayPsw()) {
                        activity.showFragmentOptional(RechargeSuccessFragment2.newInstance(), true);
                    } else {
                        activity.showFragmentOptional(RechargeSuccessFragment.newInstance(), true);
                    }
                } else {
                    activity.showFragment(PayResultFragment.newInstance(record, PayChannelUtil.PayResult.SUCCESS, msg));
                }
                HashMap<String, Object> map = new HashMap<>();
                if (activity.orderInfo != null && activity.orderInfo.getOrderInfo() != null && !TextUtils.isEmpty(activity.orderInfo.getOrderInfo().orderId)) {
                    map.put("payment_order_id", activity.orderInfo.getOrderInfo().orderId);
                }
                // 支付宝
                if (PayChannel.ALIAPPPAY.equals(result)) {
                    AnalyticsEvents.reportEvent("payment_alipay_app",map);
                // 微信app支付
                } else if (PayChannel.WEIXINAPPPAY.equals(result) || PayChannel.WEIXINH5PAY.equals(result)) {
                    AnalyticsEvents.reportEvent("payment_weixin_h5",map);
                }
                if (payType == 2) {
                    AnalyticsEvents.reportEvent("buy_coin_success",map);
                }
                break;
            case 0: // 充值失败页
                activity.showFragment(PayResultFragment.newInstance(record, PayChannelUtil.PayResult.FAILED, msg));
                activity.setPayState(PayChannelUtil.PayState.FAILED);
                break;
            case 3:
                activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
                break;
        case 2:
            activity.reportAndFinish(PayChannelUtil.PayResult.PAYING);
            break;
        default:
            Logger.warn("pay code not supported");
            break;
        }
    }

}
