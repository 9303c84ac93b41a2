/*
 * Response model whose two lists are filled from the coupons and unusable_reasons JSON keys. Each
 * reason entry pairs a user coupon id with a reason string.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CouponListResponse extends BaseResponse {
    @SerializeOption
    @JsonField("coupons")
    private ArrayList<CouponResponse.Coupon> coupons;

    /**
     * Entries carry coupon ids and text, not Coupon objects.
     */
    @SerializeOption
    @JsonField("unusable_reasons")
    private ArrayList<CouponReason> reasons;

    /**
     * Maps user_coupon_id to couponId and reason to reason, both as plain strings.
     */
    public static class CouponReason {
        @SerializeOption
        @JsonField("user_coupon_id")
        private String couponId;

        @SerializeOption
        @JsonField("reason")
        private String reason;

        public String getCouponId() {
            return couponId;
        }

        public String getReason() {
            return reason;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

    }

    public ArrayList<CouponResponse.Coupon> getCoupons() {
        return coupons;
    }

    public ArrayList<CouponReason> getReasons() {
        return reasons;
    }

    public void setCoupons(ArrayList<CouponResponse.Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setReasons(ArrayList<CouponReason> reasons) {
        this.reasons = reasons;
    }
}
