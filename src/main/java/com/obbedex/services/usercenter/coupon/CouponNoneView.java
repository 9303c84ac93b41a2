/*
 * Shows a clickable "no coupon" choice whose label style shows whether it is selected; a tap
 * anywhere on the view calls the listener if one is set.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.R;

public class CouponNoneView extends FrameLayout {
    private TextView label;
    private NoneClickListener clickListener;

    public CouponNoneView(Context context) {
        this(context, null);
    }

    public CouponNoneView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CouponNoneView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        View.inflate(context, R.layout.mumu_sdk_coupon_item_none, this);
        label = (TextView) this.findViewById(R.id.mumu_sdk_coupon_item_none);
        // The listener is read at click time, so setClickListener can be called after
        // construction; with no listener set, clicks do nothing.
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNoneSelected();
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public CouponNoneView setClickListener(NoneClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Changes only the label's text color and background; it does not tell the listener or any
     * adapter about the choice.
     */
    public void setSelect(boolean select) {
        if (select) {
            label.setTextColor(getResources().getColor(R.color.mumu_sdk_coupon_none_text));
            label.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_bg);
        } else {
            label.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_select_bg);
            label.setTextColor(0xFFFFFFFF);
        }
    }

    public interface NoneClickListener {
        void onNoneSelected();
    }
}
