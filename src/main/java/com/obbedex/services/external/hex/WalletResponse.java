/*
 * Response model whose data holds two CouponState entries, coin and coupon, each with an unread
 * count and enabled and selected flags read from JSON keys.
 */
package com.obbedex.services.external.hex;

public class WalletResponse extends BaseResponse {
    public static class CouponState {
        @SerializeOption
        @JsonField("unread_count")
        public int unReadCount;

        @SerializeOption
        @JsonField("enabled")
        public boolean enabled;

        @SerializeOption
        @JsonField("seleted")
        public boolean isSelected;
    }

    public static class WalletData {
        @SerializeOption
        @JsonField("coin")
        public CouponState coin;

        @SerializeOption
        @JsonField("coupon")
        public CouponState coupon;
    }

    @SerializeOption
    @JsonField("data")
    public WalletData data;
}
