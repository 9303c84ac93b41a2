/*
 * Generic list adapter that inflates one layout per row and leaves binding to subclasses through
 * bindItem. getView gets a ViewHolder, which either inflates a new row or recovers the holder
 * stored in a recycled row's tag. It then calls bindItem with the item at that position and
 * returns the holder's row. The holder caches child views by id, so later lookups of a found view
 * skip findViewById.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class LayoutListAdapter<T> extends BaseAdapter {
    public static class ViewHolder {
        private View itemView;
        private int position;
        private SparseArray<View> views = new SparseArray<>();

        /**
         * Storing the holder as the row's tag lets obtain find it again when the row is recycled.
         */
        private ViewHolder(Context context, ViewGroup parent, int layout) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(layout, parent, false);
            itemView.setTag(this);
        }

        public static ViewHolder obtain(Context context, View convertView,
                                        ViewGroup parent, int layoutId, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder(context, parent, layoutId);
            } else {
                // Reuse the holder stored on the recycled view
                holder = (ViewHolder) convertView.getTag();
                // The tag's holder was built for this same row, so its cached children still
                // belong to it; a convertView whose tag is not a ViewHolder fails the cast.
                holder.itemView = convertView;
            }

            // Position is set on every call because a recycled holder still carries the previous
            // row's value.
            holder.position = position;
            return holder;
        }

        public View getItemView() {
            return itemView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }

            return (T) v;
        }

        public ViewHolder setText2(int id, CharSequence sequence) {
            View view = findView(id);
            // Ids that are missing or are not TextViews are ignored, and returning this allows
            // chained calls.
            if (view instanceof TextView) {
                ((TextView) view).setText(sequence);
            }

            return this;
        }
    }

    private ArrayList<T> items;

    private int layoutId;

    public LayoutListAdapter(ArrayList<T> items, int layoutId) {
        super();
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(parent.getContext(), convertView,
                parent, layoutId, position);
        bindItem(holder, getItem(position));

        return holder.getItemView();
    }

    public abstract void bindItem(ViewHolder holder, T item);
}
