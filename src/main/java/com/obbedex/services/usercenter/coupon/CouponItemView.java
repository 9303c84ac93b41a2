/*
 * Shows one coupon as a two-part card. The left side holds its value and type text. The right side
 * holds the title, usable game and channel, validity dates, a status icon, an optional reason and
 * a mobile-only badge. bind chooses only between expired and plain, while bindWithState takes a
 * state and reason worked out by the caller. EXPIRED and DISABLE both switch every part to the
 * muted colors and backgrounds.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.CouponResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView extends FrameLayout {
    private View leftBar;
    private TextView title;
    private TextView value;
    private TextView minCharge;
    private TextView usableGame;
    private TextView usableChannel;
    private TextView validTime;
    private TextView info;
    private TextView mobileOnly;
    private ImageView statusIcon;
    /**
     * Uses the device's default locale and shows dates as year.month.day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Fixed in seconds when the view is created, so bind's expiry check uses the creation time.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;

    public CouponItemView(Context context) {
        this(context, null);
    }

    public CouponItemView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CouponItemView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        View.inflate(context, R.layout.mumu_sdk_coupon_item_normal, this);
        leftBar = this.findViewById(R.id.mumu_sdk_uc_coupon_item_left);
        title = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_title);
        value = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_value);
        minCharge = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_min_charge);
        usableGame = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_usable_game);
        usableChannel = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_usable_channel);
        validTime = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_valid);
        statusIcon = (ImageView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_status);
        info = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_info);
        mobileOnly = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_item_mobile_only);
    }

    public int colorOf(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 because Date expects milliseconds; the
     * day shown follows the device's default time zone.
     */
    public String formatDate(long time) {
        Date date = new Date(time * 1000);
        return dateFormat.format(date);
    }

    public void bind(CouponResponse.Coupon item) {
        // A coupon whose expiry is before the view's creation time becomes EXPIRED; otherwise it
        // is NONE, which hides the status icon. The null reason hides the info line.
        bindWithState(item, nowSeconds > item.getExpiredTime() ? ItemState.EXPIRED : ItemState.NONE, null);
    }

    public void bindWithState(CouponResponse.Coupon item,
                              ItemState state, String reason) {
        boolean disableStyle = false;
        if (state == ItemState.EXPIRED || state == ItemState.DISABLE) {
            disableStyle = true;
        }
        // 左侧
        if (disableStyle) {
            leftBar.setBackgroundResource(R.drawable.mumu_sdk_coupon_item_left_disable_bg);
        } else {
            leftBar.setBackgroundResource(R.drawable.mumu_sdk_coupon_item_left_enable_bg);
        }
        // The raw value is divided by 100 before it is put into the par value string.
        value.setText(String.format(stringOf(R.string.mumu_sdk_coupon_par_value),
                String.valueOf(item.getValue() / 100)));

        // 0xFFFFFFFF is opaque white, the enabled color of the left side.
        value.setTextColor(disableStyle ? colorOf(R.color.mumu_sdk_global_white_50) : 0xFFFFFFFF);
        minCharge.setText(item.getTypeDesc());
        minCharge.setTextColor(disableStyle ? colorOf(R.color.mumu_sdk_global_white_50) : 0xFFFFFFFF);
        // 右侧
        title.setText(item.getTitle());
        title.setTextColor(colorOf(disableStyle ? R.color.mumu_sdk_coupon_disable_text : R.color.mumu_sdk_global_brand));
        usableGame.setText(item.getUsableGame());
        usableGame.setTextColor(colorOf(disableStyle ? R.color.mumu_sdk_coupon_disable_text : R.color.mumu_sdk_global_black));
        usableChannel.setText(item.getUsableChannel());
        usableChannel.setTextColor(colorOf(disableStyle ? R.color.mumu_sdk_coupon_disable_text : R.color.mumu_sdk_global_black));
        // The channel line is removed from the layout when the coupon has no channel text.
        usableChannel.setVisibility(TextUtils.isEmpty(item.getUsableChannel()) ? View.GONE : View.VISIBLE);
        validTime.setText(String.format(stringOf(R.string.mumu_sdk_coupon_valid_time),
                formatDate(item.getBeginUseTime()),
                formatDate(item.getExpiredTime())));
        validTime.setTextColor(colorOf(disableStyle ? R.color.mumu_sdk_coupon_disable_text : R.color.mumu_sdk_global_black));
        // The icon shows in every state except NONE. NONE has no case in the switch, so its old
        // image stays in place but hidden.
        statusIcon.setVisibility(state == ItemState.NONE ? GONE : VISIBLE);
        switch (state) {
            case SELECT:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_select);
                break;
            case UN_SELECT:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_unselect);
                break;
            case EXPIRED:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_outdated);
                break;
            case DISABLE:
                // DISABLE leaves the icon visible but clears its image, so nothing is drawn there.
                statusIcon.setImageBitmap(null);
                break;
        }
        // The info line shows only for a non-empty reason. The text is still set, so a null reason
        // clears any earlier text.
        info.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        info.setText(reason);
        mobileOnly.setVisibility(item.isMobileOnly() ? View.VISIBLE : View.GONE);
        // The badge background changes only for mobile-only coupons; for the rest the badge is
        // hidden and its old background left as is.
        if (item.isMobileOnly()) {
            mobileOnly.setBackgroundResource(disableStyle ?
                    R.drawable.mumu_sdk_mobile_coupon_invalid :
                    R.drawable.mumu_sdk_mobile_coupon);
        }
    }

    public String stringOf(int resId) {
        return getContext().getString(resId);
    }

    /**
     * NONE means no selection context, SELECT and UN_SELECT pick the two selection icons, and
     * EXPIRED and DISABLE also apply the muted styling.
     */
    public enum ItemState {
        NONE, SELECT, UN_SELECT, EXPIRED, DISABLE
    }
}
