/*
 * Response model whose JSON key "coupons" is bound to coupon lists grouped by status, and
 * getCoupons flattens those lists into one. Each Coupon field is mapped to its JSON key through
 * SerializeOption and JsonField annotations. Getters return the stored values, and a few of them
 * normalise the value first.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CouponResponse extends BaseResponse {

    /**
     * Holds the three status groups as they arrive; it may be null, and getCoupons copes with
     * that.
     */
    @SerializeOption
    @JsonField("coupons")
    public CouponGroups coupons;

    /**
     * Builds a new list on every call and never returns null: a null coupons object or a null
     * group adds nothing. For example, 2 unused, a null expired list and 1 used coupon give three
     * items, with the used coupon last.
     */
    public ArrayList<Coupon> getCoupons() {
        ArrayList<Coupon> result = new ArrayList<>();

        if (coupons != null) {
            // 依次加入未使用、已过期、已使用的代金券
            if (coupons.getUnused() != null) {
                result.addAll(coupons.getUnused());
            }
            if (coupons.getExpired() != null) {
                result.addAll(coupons.getExpired());
            }
            if (coupons.getUsed() != null) {
                result.addAll(coupons.getUsed());
            }
        }
        return result;
    }

    /**
     * A single coupon; it declares getters only and no setters, so its values come from its
     * annotated fields.
     */
    public static class Coupon {

        @SerializeOption
        @JsonField("coupon_type_desc")
        private String typeDesc;
        @SerializeOption
        @JsonField("par_value")
        private int value;
        @SerializeOption
        @JsonField("discount")
        private int discount;
        @SerializeOption
        @JsonField("minimum_charges")
        private int minimumCharges;
        @SerializeOption
        @JsonField("show_redot")
        private int showRedot;
        @SerializeOption
        @JsonField("usable_channel")
        private String usableChannel;
        @SerializeOption
        @JsonField("usable_game")
        private String usableGame;
        @SerializeOption
        @JsonField("begin_use_time")
        private long beginUseTime;
        @SerializeOption
        @JsonField("expired_time")
        private long expiredTime;
        @SerializeOption
        @JsonField("use_time")
        private long useTime;
        @SerializeOption
        @JsonField("mobile_only")
        private int mobileOnly;
        @SerializeOption
        @JsonField("issue_name")
        private String title;
        @SerializeOption
        @JsonField("user_coupon_id")
        private String id;

        public String getTypeDesc() {
            return typeDesc;
        }

        public int getValue() {
            return value;
        }

        public int getDiscount() {
            return discount;
        }

        public int getMinimumCharges() {
            return minimumCharges;
        }

        public boolean isMobileOnly() {
            // Only the exact value 1 counts as true; 0, 2 or any other number reads as false.
            return mobileOnly == 1 ? true : false;
        }

        public int getShowRedot() {
            return showRedot;
        }

        public String getUsableChannel() {
            // Null becomes an empty string, so callers can compare the result without a null
            // check; getUsableGame has no such guard.
            return usableChannel == null ? "" : usableChannel;
        }

        public String getUsableGame() {
            return usableGame;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public long getUseTime() {
            return useTime;
        }

        public String getTitle() {
            return title;
        }

        //代金券的唯一id，区分不同的代金券
        public String getId() {
            return id;
        }
    }

    /**
     * Status groups under the JSON keys UNUSED, EXPIRED and USED; any of the three may be null, so
     * getCoupons checks each one.
     */
    public static class CouponGroups {

        @SerializeOption
        @JsonField("UNUSED")
        public ArrayList<Coupon> unused;
        @SerializeOption
        @JsonField("EXPIRED")
        public ArrayList<Coupon> expired;
        @SerializeOption
        @JsonField("USED")
        public ArrayList<Coupon> used;

        public ArrayList<Coupon> getExpired() {
            return expired;
        }

        public ArrayList<Coupon> getUnused() {
            return unused;
        }

        public ArrayList<Coupon> getUsed() {
            return used;
        }

        public void setExpired(ArrayList<Coupon> expired) {
            this.expired = expired;
        }

        public void setUnused(ArrayList<Coupon> unused) {
            this.unused = unused;
        }

        public void setUsed(ArrayList<Coupon> used) {
            this.used = used;
        }
    }

    /**
     * Replacing the groups with null makes getCoupons return an empty list.
     */
    public void setCoupons(CouponGroups coupons) {
        this.coupons = coupons;
    }

}
