/*
 * Response whose "coupon" JSON field is mapped onto a CouponResponse.Coupon.
 */
package com.obbedex.services.external.hex;

public class CouponResponse2
        extends BaseResponse {
    @JsonField(value = "coupon")
    @SerializeOption
    private CouponResponse.Coupon info;

    public CouponResponse.Coupon getInfo() {
        return this.info;
    }
}
