/*
 * Shows every item of an Adapter as a stacked child of a vertical LinearLayout, with no scrolling
 * and no row reuse. setAdapter stores the adapter and rebuilds at once. No data observer is
 * registered, so after the data changes the caller must call refreshViews again.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical list that does not scroll by itself: refreshViews() lays out one row per adapter item.
 */
public class MuMuLinearListView extends LinearLayout {

    private Adapter adapter;

    public MuMuLinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        refreshViews();
    }

    public void refreshViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row every time, since all the old
            // rows were just removed.
            addView(adapter.getView(i, null, this));
        }
    }
}
