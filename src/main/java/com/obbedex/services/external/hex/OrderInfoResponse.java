/*
 * Response model for an order-info reply, mapped field by field through JsonField names: the
 * order's coupon details plus a count of usable coupons. The nested CouponInfo holds the prices
 * and coupon values as ints, along with the chosen coupon's name and id. Every field of CouponInfo
 * has a setter, so each one can be changed after parsing.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class OrderInfoResponse extends BaseResponse {
    @SerializeOption
    @JsonField("order_info")
    private CouponInfo orderInfo;
    @SerializeOption
    @JsonField("usable_coupon_cnt")
    private int usableCount;

    public CouponInfo getOrderInfo() {
        return this.orderInfo;
    }

    public int getUsableCount() {
        return this.usableCount;
    }

    public static class CouponInfo implements Serializable {
        @SerializeOption
        @JsonField("should_pay")
        private int shouldPay;
        @SerializeOption
        @JsonField("order_price")
        private int orderPrice;
        @SerializeOption
        @JsonField("coupon_par")
        private int couponPar;
        /**
         * The JSON name differs from the field name here: coupon_rebate fills deductPrice and is
         * exposed through its getter and setter.
         */
        @SerializeOption
        @JsonField("coupon_rebate")
        private int deductPrice;
        @SerializeOption
        @JsonField("coupon_name")
        private String couponName;
        @SerializeOption
        @JsonField("user_coupon_id")
        private String couponId;
        /**
         * Unlike the other fields, this one carries no JsonField or SerializeOption annotation. It
         * starts false and changes only through setHasUsableCoupon.
         */
        private boolean hasUsableCoupon = false;

        public String getCouponId() {
            return this.couponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public int getDeductPrice() {
            return this.deductPrice;
        }

        public int getOrderPrice() {
            return this.orderPrice;
        }

        public int getShouldPay() {
            return this.shouldPay;
        }

        public boolean hasUsableCoupon() {
            return hasUsableCoupon;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public void setHasUsableCoupon(boolean hasUsableCoupon) {
            this.hasUsableCoupon = hasUsableCoupon;
        }

        public void setOrderPrice(int orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }
    }
}
