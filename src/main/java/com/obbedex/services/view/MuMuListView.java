/*
 * Makes three protected View scroll metrics public, so code outside the list, such as a custom
 * scroll bar, can read them.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that exposes its scroll extent, range and offset, for MuMuVerticalScrollBar.
 */
public class MuMuListView extends ListView {

    public MuMuListView(Context context) {
        super(context);
    }

    public MuMuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Extent, range and offset share one unit, so a bar's position is offset / (range - extent).
     * For example, offset 300 with range 1000 and extent 400 gives 0.5.
     */
    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
