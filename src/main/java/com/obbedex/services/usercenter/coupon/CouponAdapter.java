/*
 * Backs a coupon list: it keeps the coupon rows, the chosen coupon's id and a map of reasons why
 * some coupons can't be used. getView turns each row into one of two item views. In compact mode
 * it binds the coupon alone; otherwise it first works out a state from expiry, reason and
 * selection. setItems, addItemFirst and setSelectedId redraw the list after changing the data.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.CouponListResponse;
import com.obbedex.services.external.hex.CouponResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * When true, rows skip the selection and reason logic, and the item view chooses only between
     * expired and plain.
     */
    private boolean compact = false;
    private List<CouponResponse.Coupon> items = new ArrayList<>();
    /**
     * Never null, since setSelectedId turns null or empty into an empty string, so getView can
     * call equals on it without a check.
     */
    private String selectedId = "";
    private Map<String, String> reasonByCouponId = new HashMap<>();
    /**
     * Read once, in seconds, when the adapter is built; every expiry check in getView compares
     * against this instant rather than the current time.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;
    private boolean useAltItem = false;

    CouponAdapter(Context context, boolean useAltItem) {
        this.context = context;
        this.useAltItem = useAltItem;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void addItemFirst(CouponResponse.Coupon item) {
        items.add(0, item);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces all reasons, and a null list leaves the map empty. A later entry for the same
     * coupon id overwrites an earlier one. No redraw happens here, so new reasons appear only once
     * rows are rebuilt, for example after setItems or setSelectedId.
     */
    public void setReasons(ArrayList<CouponListResponse.CouponReason> couponReasons) {
        reasonByCouponId.clear();
        if (couponReasons != null) {
            for (CouponListResponse.CouponReason reason : couponReasons) {
                reasonByCouponId.put(reason.getCouponId(), reason.getReason());
            }
        }
    }

    /**
     * Copies the coupons into the adapter's own list, so later changes to the caller's list do not
     * reach the rows; null clears them.
     */
    public void setItems(List<CouponResponse.Coupon> couponList) {
        items.clear();
        if (couponList != null && !couponList.isEmpty()) {
            items.addAll(couponList);
        }
        super.notifyDataSetChanged();
    }

    public boolean hasReason(String id) {
        return reasonByCouponId.containsKey(id);
    }

    public void enableCompact() {
        compact = true;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = TextUtils.isEmpty(selectedId) ? "" : selectedId;
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public CouponResponse.Coupon getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponResponse.Coupon item = getItem(i);

        if (!useAltItem) {
            CouponItemView itemView;
            if (viewGroup instanceof CouponItemView) {
                itemView = (CouponItemView) viewGroup;
            } else {
                itemView = new CouponItemView(this.context);
            }

            if (compact) {
                itemView.bind(item);
            } else {
                // The order of checks decides the state: expiry beats a reason, and a reason beats
                // selection. With nowSeconds 200, a coupon expiring at 100 is EXPIRED even if it
                // has a reason. One expiring at 300 with a reason is DISABLE. Otherwise it is
                // SELECT only if its id equals selectedId.
                CouponItemView.ItemState state;
                if (nowSeconds > item.getExpiredTime()) {
                    state = CouponItemView.ItemState.EXPIRED;
                } else if (hasReason(item.getId())) {
                    state = CouponItemView.ItemState.DISABLE;
                } else {
                    state = selectedId.equals(item.getId()) ? CouponItemView.ItemState.SELECT : CouponItemView.ItemState.UN_SELECT;
                }
                // The reason is passed in every state, so an expired coupon with a reason still
                // shows its text; the map returns null for coupons without one.
                itemView.bindWithState(item, state, reasonByCouponId.get(item.getId()));
            }
            return itemView;
        } else {
            CouponItemView2 itemView;
            if (viewGroup instanceof CouponItemView) {
                itemView = (CouponItemView2) viewGroup;
            } else {
                itemView = new CouponItemView2(this.context);
            }

            // Same binding as the branch above, applied to the alternate item view.
            if (compact) {
                itemView.bind(item);
            } else {
                CouponItemView.ItemState state;
                if (nowSeconds > item.getExpiredTime()) {
                    state = CouponItemView.ItemState.EXPIRED;
                } else if (hasReason(item.getId())) {
                    state = CouponItemView.ItemState.DISABLE;
                } else {
                    state = selectedId.equals(item.getId()) ? CouponItemView.ItemState.SELECT : CouponItemView.ItemState.UN_SELECT;
                }
                itemView.bindWithState(item, state, reasonByCouponId.get(item.getId()));
            }
            return itemView;
        }
    }
}
