/*
 * Renders one coupon as a card. The constructor inflates the item layout and caches its child
 * views, then bind or bindWithState fills them from a CouponResponse.Coupon. bind works out the
 * state itself by comparing the expiry with a clock reading taken once at construction.
 * bindWithState takes the state and an optional info line from the caller and drives the status
 * icon and info row from them. Timestamps arrive in seconds and are formatted through one date
 * formatter owned by the view.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.external.hex.CouponResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView2 extends FrameLayout {
    private TextView valueText;
    private TextView titleText;
    private TextView minChargeText;
    private TextView usableGameText;
    private TextView validText;
    private ImageView statusIcon;
    private TextView infoText;
    private TextView mobileOnlyText;

    /**
     * Epoch seconds captured once in the constructor, so every later bind on this view compares
     * expiry against construction time, not the time of binding.
     */
    private long nowSeconds;

    /**
     * Built once per view with the default locale and reused by formatDate for both the begin and
     * the expiry dates.
     */
    private SimpleDateFormat dateFormat;

    public CouponItemView2(Context context) {
        this(context, null);
    }

    public CouponItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        this.nowSeconds = System.currentTimeMillis() / 1000L;
        inflate(context, com.obbedex.services.R.layout.mumu_sdk_new_coupon_item_normal, this);
        View leftRootView = findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_left);
        titleText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_title);
        valueText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_value);
        minChargeText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_min_charge);
        usableGameText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_usable_game);
        TextView usableChannelText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_usable_channel);
        validText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_valid);
        statusIcon = (ImageView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_status);
        infoText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_info);
        mobileOnlyText = (TextView) findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_item_mobile_only);
    }

    /**
     * The discount arrives in tenths and is shown without a trailing ".0" when whole: 85 gives 8.5
     * and "8.5", while 80 gives 8.0, which equals 8 and so becomes "8".
     */
    public static String formatDiscount(int discount) {
        double dv = (discount / 10.0);
        int iv = (int) dv;
        return dv == iv ? String.valueOf(iv) : String.valueOf(dv);
    }

    public String getText(int strId) {
        return getContext().getString(strId);
    }

    /**
     * ts is in seconds; Date expects milliseconds, hence the factor of 1000.
     */
    public String formatDate(long ts) {
        return this.dateFormat.format(new Date(ts * 1000L));
    }


    public void bind(CouponResponse.Coupon coupon) {
        // The comparison is strict, so a coupon whose expiry equals nowSeconds still binds as NONE
        // rather than EXPIRED.
        bindWithState(coupon, coupon.getExpiredTime() < nowSeconds ? CouponItemView.ItemState.EXPIRED : CouponItemView.ItemState.NONE, null);
    }

    public void bindWithState(CouponResponse.Coupon coupon, CouponItemView.ItemState status, String info) {
        boolean clickable = status != CouponItemView.ItemState.EXPIRED && status != CouponItemView.ItemState.DISABLE;
        // A positive discount wins over the face value. Otherwise the value is divided by 100 in
        // integer arithmetic, so 1050 is shown as "10" and the remainder is dropped.
        if (coupon.getDiscount() > 0) {
            valueText.setText(String.format(getText(com.obbedex.services.R.string.mumu_sdk_new_coupon_discount_value), formatDiscount(coupon.getDiscount())));
        } else {
            valueText.setText(String.format(getText(com.obbedex.services.R.string.mumu_sdk_new_coupon_par_value), String.valueOf(coupon.getValue() / 100)));
        }
        minChargeText.setText(coupon.getTypeDesc());
        titleText.setText(coupon.getTitle());
        usableGameText.setText(coupon.getUsableGame());
        validText.setText(String.format(getText(com.obbedex.services.R.string.mumu_sdk_coupon_valid_time),
                formatDate(coupon.getBeginUseTime()), formatDate(coupon.getExpiredTime())));
        // NONE is the only state that hides the icon. The switch has no NONE case, so the icon
        // keeps whatever image it had while it is hidden.
        statusIcon.setVisibility(status == CouponItemView.ItemState.NONE ? View.GONE : View.VISIBLE);
        switch (status) {
            case SELECT:
                statusIcon.setImageResource(com.obbedex.services.R.drawable.mumu_sdk_coupon_select);
                break;
            case UN_SELECT:
                statusIcon.setImageResource(com.obbedex.services.R.drawable.mumu_sdk_coupon_unselect);
                break;
            case EXPIRED:
                statusIcon.setImageResource(com.obbedex.services.R.drawable.mumu_sdk_coupon_outdated);
                break;
            case DISABLE:
                // DISABLE leaves the icon visible but clears its image.
                statusIcon.setImageBitmap(null);
                break;
        }
        // A null or empty info string hides the row; otherwise the text is shown below the card.
        infoText.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        infoText.setText(info);
        mobileOnlyText.setVisibility(coupon.isMobileOnly() ? View.VISIBLE : View.GONE);
    }
}
