/*
 * Supplies bill rows to a list view: setData swaps in the order list and a display mode, and
 * getView inflates or reuses a row, fills in the name and time, then shows either a price with its
 * payment method (mode 1) or a coin amount (any other mode). The status text depends on both
 * status and pay type, while its color depends on status alone. setData does not notify observers,
 * so the caller must refresh the list after calling it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.R;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData; setData stores the caller's list
     * reference itself, and passing null makes getCount throw NullPointerException.
     */
    private List<OrderRecord> items = new ArrayList<OrderRecord>();
    private LayoutInflater inflater;
    /**
     * 1 selects the price-and-pay-method row; any other value, including the default 0, selects
     * the coin row.
     */
    private int mode;

    private static class ViewHolder{
        public TextView nameView;
        public TextView timeView;
        public TextView sdkCoinNumView;
        public TextView normalCoinNumView;
        public TextView payMethodNameView;
        public TextView statusView;
    }

    public BillAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private int getBrandColor(int status) {
        // only status 0 (not completed) uses the status color, everything else the brand color
        if (status == 0) {
            return context.getResources().getColor(R.color.mumu_sdk_global_bill_status);
        }
        return context.getResources().getColor(R.color.mumu_sdk_global_brand);
    }

    /**
     * Pay type 1 labels status 1 with the plain success text and pay type 0 with the payment
     * success text; status 0 is the not-completed text for both. Any other combination falls
     * through to the unknown label, e.g. status 1 with pay type 2, or status 2 with pay type 0.
     */
    private String getStatusText(int status, int payType) {
        if (payType == 1) {
            if(status == 0) {
                return "未完成";
            }else if(status == 1) {
                return "成功";
            }
        } else if (payType == 0) {
            if(status == 0) {
                return "未完成";
            }else if(status == 1) {
                return "支付成功";
            }
        }
        return "未知";
    }

    public void setData(List<OrderRecord> orders, int mode) {
        this.items = orders;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No recycled row yet: inflate the layout once and cache its six TextViews in a ViewHolder
        // tag, so later recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mumu_sdk_bill_item_view, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_time);
            viewHolder.sdkCoinNumView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_sdk_coin_num);
            viewHolder.normalCoinNumView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_normal_coin_num);
            viewHolder.payMethodNameView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_pay_method_name);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.mumu_sdk_bill_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all updates, so the row keeps whatever text and visibility it had
        // from its previous item.
        OrderRecord orderRecord = items.get(position);
        if (orderRecord != null) {
            viewHolder.nameView.setText(orderRecord.productName);
            viewHolder.timeView.setText(orderRecord.occurredTime);

            // Every visibility is set in both branches because a recycled row may come from a row
            // drawn in the other mode.
            if (mode == 1) {
                viewHolder.sdkCoinNumView.setVisibility(View.GONE);
                viewHolder.normalCoinNumView.setVisibility(View.VISIBLE);
                viewHolder.payMethodNameView.setVisibility(View.VISIBLE);
                viewHolder.normalCoinNumView.setText(context.getString(R.string.mumu_sdk_bill_page_goods_price_format, String.valueOf(orderRecord.orderPrice)));
                viewHolder.payMethodNameView.setText(orderRecord.payMethod);
            } else {
                viewHolder.sdkCoinNumView.setVisibility(View.VISIBLE);
                viewHolder.normalCoinNumView.setVisibility(View.GONE);
                viewHolder.payMethodNameView.setVisibility(View.GONE);
                // Order type 0 uses one coin format string and any other type uses the alternative
                // one; both receive the coin as decimal text.
                if (orderRecord.orderType == 0) {
                    viewHolder.sdkCoinNumView.setText(context.getString(R.string.mumu_sdk_bill_page_recharge_price_format, String.valueOf(orderRecord.coin)));
                } else {
                    viewHolder.sdkCoinNumView.setText(context.getString(R.string.mumu_sdk_bill_page_recharge_price_format_other, String.valueOf(orderRecord.coin)));
                }
            }

            viewHolder.statusView.setText(getStatusText(orderRecord.status, orderRecord.orderPayType));
            // Status 0 gets the bill-status color; every other status, including ones labeled
            // unknown, gets the brand color.
            viewHolder.statusView.setTextColor(getBrandColor(orderRecord.status));
        }

        return convertView;
    }
}
