/*
 * Holds the state of one payment. Order params are parsed from the launching Intent, and app
 * credentials and the current account are read from UserManager at construction. Pay mode, coupon,
 * extra info and the finish flag are set later. setOrderData stores a server-created order in
 * pendingOrder. applyPendingOrder then copies its five core fields over orderInfo, leaving the
 * intent-only fields such as coins, goods type and server and role ids untouched.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class TitleConfig {

    public static class OrderParams {
        public String orderId;
        public String productId;
        public String productName;
        public String price;
        public String callbackUrl;
        public String customData;
        public String serverId;
        public String roleId;

        public int freeCoin;
        public int payCoin;
        public int coinBalance;
        public int customRechargeAmount;
        public String payResultTitle;
        public String payResultContent;
        /**
         * Starts as "game_product", but parseIntent overwrites it whenever custom_other_data is
         * present, and Bundle.getString yields null if goods_type is missing there.
         */
        public String goodsType = "game_product";
        public String sdkAppId;
        public String sdkAppKey;

        /**
         * Returns true for a null array or any null or empty element; an empty array gives false.
         */
        private boolean anyEmpty(String... params) {
            if (params == null) {
                return true;
            }
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    return true;
                }
            }
            return false;
        }

        OrderParams parseIntent(Intent intent) {
            orderId = intent.getStringExtra("app_order_id");
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            price = intent.getStringExtra("price");
            callbackUrl = intent.getStringExtra("callback_url");
            customData = intent.getStringExtra("custom_data");
            serverId = intent.getStringExtra("server_id");
            roleId = intent.getStringExtra("role_id");

            // Coin counts default to 0 when the extras are absent.
            payCoin = intent.getIntExtra("pay_coin", 0);
            freeCoin = intent.getIntExtra("free_coin", 0);
            String strCoinBalance = intent.getStringExtra("coin_balance");
            String strCustomRechargeAmount = intent.getStringExtra("custom_recharge_amount");

            // Both values arrive as strings. Because they share one try, a non-numeric
            // coin_balance also skips custom_recharge_amount, and both stay at 0.
            try {
                if (!TextUtils.isEmpty(strCoinBalance)) {
                    coinBalance = Integer.parseInt(strCoinBalance);
                }
                if (!TextUtils.isEmpty(strCustomRechargeAmount)) {
                    customRechargeAmount = Integer.parseInt(strCustomRechargeAmount);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            Bundle bundle = intent.getBundleExtra("custom_other_data");
            if (bundle != null) {
                payResultTitle = bundle.getString("pay_result_title");
                payResultContent = bundle.getString("pay_result_content");
                goodsType = bundle.getString("goods_type");
            }
            return this;
        }

        /**
         * Only these five fields are required; server, role and custom data may be empty.
         */
        boolean isComplete() {
            return !anyEmpty(orderId, productId, productName, price, callbackUrl);
        }
    }

    private OrderInfoResponse.CouponInfo coupon = null;
    /**
     * 下单参数
     */
    private OrderParams orderInfo;
    /**
     * 待应用的订单参数，由 applyPendingOrder() 写入 orderInfo
     */
    private OrderParams pendingOrder;
    /**
     * 支付类型
     * 0-优惠券支付；
     * 1-sdk币支付；
     * 2-无需显示
     */
    private int payMode = -1;
    /**
     * 透传信息
     */
    private String extraInfo = "";

    private boolean needFinish;

    /**
     * Package-private; it is set to false at construction and by resetBusy.
     */
    boolean busy;

    private LoginResult currentUser;

    public TitleConfig(Intent intent) {
        this(new OrderParams().parseIntent(intent));
    }

    /**
     * A null credentials pair leaves sdkAppId and sdkAppKey null; the current account is captured
     * once here.
     */
    private TitleConfig(OrderParams orderParams) {
        orderInfo = orderParams;
        StringPair pair = UserManager.getInstance().getAppCredentials();
        orderInfo.sdkAppId = pair != null ? pair.key : null;
        orderInfo.sdkAppKey = pair != null ? pair.value : null;
        currentUser = UserManager.getInstance().getCurrentAccount();
        busy = false;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    /**
     * Only the five core fields are filled, with productId and price converted through
     * String.valueOf.
     */
    public void setOrderData(OrderCreateResponse.OrderData orderData) {
        this.pendingOrder = new OrderParams();
        this.pendingOrder.orderId = orderData.orderId;
        this.pendingOrder.productId = String.valueOf(orderData.productId);
        this.pendingOrder.productName = orderData.productName;
        this.pendingOrder.price = String.valueOf(orderData.product_price);
        this.pendingOrder.callbackUrl = orderData.notifyUrl;
    }

    void setCoupon(OrderInfoResponse.CouponInfo couponInfo) {
        coupon = couponInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setNeedFinish(boolean needFinish) {
        this.needFinish = needFinish;
    }

    /**
     * Stricter than a non-null getCoupon: the coupon also needs a non-empty id.
     */
    public boolean hasCoupon() {
        return coupon != null && !TextUtils.isEmpty(coupon.getCouponId());
    }

    public OrderInfoResponse.CouponInfo getCoupon() {
        return coupon;
    }

    public OrderParams getPendingOrder() {
        return pendingOrder;
    }

    public OrderParams getOrderInfo() {
        return orderInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getPayMode() {
        return payMode;
    }

    /**
     * Any mode other than 0, 1 or 2, including the initial -1, maps to "empty".
     */
    public String payModeName() {
        if (payMode == 0) {
            return "mode_coupon";
        } else if (payMode == 1) {
            return "mode_sdk_coin";
        } else if (payMode == 2) {
            return "mode_nothing";
        }

        return "empty";
    }

    public LoginResult getCurrentUser() {
        return currentUser;
    }

    public boolean isNeedFinish() {
        return needFinish;
    }

    public boolean isOrderValid() {
        return orderInfo != null && orderInfo.isComplete();
    }

    public void clearPendingOrder() {
        pendingOrder = null;
    }

    void resetBusy() {
        busy = false;
    }

    /**
     * pendingOrder must be set, or this throws after clearPendingOrder or before setOrderData. The
     * fields are copied into the existing orderInfo object, so anything already holding it sees
     * the new values.
     */
    public OrderParams applyPendingOrder() {
        this.orderInfo.orderId = this.pendingOrder.orderId;
        this.orderInfo.productId = this.pendingOrder.productId;
        this.orderInfo.productName = this.pendingOrder.productName;
        this.orderInfo.price = this.pendingOrder.price;
        this.orderInfo.callbackUrl = this.pendingOrder.callbackUrl;

        return this.orderInfo;
    }

}
