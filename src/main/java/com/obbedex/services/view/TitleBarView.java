/*
 * Builds a fixed title bar in code. It has a back text at the start, a centred title, a close mark
 * at the end, and a right text, a message mark and an unread dot placed just before close. Every
 * child starts GONE except the title, and each setter decides visibility as well as content: back
 * shows only with a listener, and close only with a listener while closeHidden is false. onMeasure
 * fixes the height to the minimum set in initView unless the parent gives an exact height.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * Title bar of the user-centre and legacy pages: back (with its text) on the left, a centred
 * title, and close on the right. It builds its own children; back shows once it has a listener,
 * close once it has a listener and is not hidden.
 */
public class TitleBarView extends RelativeLayout {

    private TextView backView;
    private TextView titleView;
    private TextView closeView;
    private TextView rightView;
    private TextView messageView;
    private View unreadDot;
    /**
     * Set by hideCloseButton and cleared by showCloseButton; setCloseListener reads it, so a new
     * listener does not bring back a hidden close.
     */
    private boolean closeHidden = false;

    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // This is 12dp in pixels, used as side padding and as the unit for other sizes. At density
        // 2.0 it is 24px, so the minimum height is 96px (48dp).
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setMinimumHeight(padding * 4);

        backView = newText(context, "\u2039");
        backView.setPadding(padding, 0, padding, 0);
        addView(backView, rule(RelativeLayout.ALIGN_PARENT_START));

        titleView = newText(context, null);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        addView(titleView, rule(RelativeLayout.CENTER_IN_PARENT));

        closeView = newText(context, "\u00d7");
        // Close needs an id before the right text, the message mark and the dot are added, because
        // their START_OF rules point at it.
        closeView.setId(View.generateViewId());
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        closeView.setPadding(padding, 0, padding, 0);
        addView(closeView, rule(RelativeLayout.ALIGN_PARENT_END));

        rightView = newText(context, null);
        rightView.setPadding(padding, 0, padding, 0);
        // The right text and the message mark get the same rules, so both occupy the spot just
        // before close.
        addView(rightView, startOfClose());

        messageView = newText(context, "\u2709");
        messageView.setPadding(padding, 0, padding, 0);
        addView(messageView, startOfClose());

        unreadDot = new View(context);
        unreadDot.setBackgroundResource(R.drawable.mumu_sdk_red_dot);
        unreadDot.setVisibility(View.GONE);
        // The dot is a square half the padding wide (12px at density 2.0), pushed down from the
        // top by one padding.
        LayoutParams dotParams = new LayoutParams(padding / 2, padding / 2);
        dotParams.addRule(RelativeLayout.START_OF, closeView.getId());
        dotParams.alignWithParent = true;
        dotParams.topMargin = padding;
        addView(unreadDot, dotParams);
    }

    /** Unless its layout gives it a height, the bar is its minimum height: its children fill that height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At AT_MOST or UNSPECIFIED, the MATCH_PARENT children would have no definite height to
        // fill; an EXACTLY spec at the suggested minimum gives them one.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private LayoutParams startOfClose() {
        LayoutParams params = rule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.START_OF, closeView.getId());
        // When close is GONE, RelativeLayout anchors these views to the parent's end edge instead
        // of the missing sibling.
        params.alignWithParent = true;
        return params;
    }

    private TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        // Every child starts hidden; the setters decide what shows.
        view.setVisibility(View.GONE);
        return view;
    }

    private LayoutParams rule(int verb) {
        // These are full-height params, so the CENTER_VERTICAL gravity from newText centres each
        // text within the bar.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(verb);
        return params;
    }

    /**
     * Back button followed by the page title; a null text shows the arrow alone.
     */
    public void setBackListener(OnClickListener listener, String text) {
        // With the text "Settings", the label becomes "‹  Settings", with two spaces after the
        // arrow. The one-argument overload then sets visibility from the listener.
        backView.setText(text == null ? "\u2039" : "\u2039  " + text);
        setBackListener(listener);
    }

    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
        backView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setCloseListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
        // Passing null both removes the listener and hides close.
        closeView.setVisibility(listener != null && !closeHidden ? View.VISIBLE : View.GONE);
    }

    /**
     * Close button with a centred title.
     */
    public void setCloseListener(OnClickListener listener, String title) {
        setTitle(title);
        setCloseListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setTitle(int iconResId, String title) {
        // Leaves a 6dp gap between icon and title. The relative setter puts the icon on the start
        // side, which is the right side in RTL layouts.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        titleView.setCompoundDrawablePadding(padding);
        titleView.setText(title);
    }

    public void showCloseButton() {
        closeHidden = false;
        // Shows close even when no listener is set, unlike setCloseListener.
        closeView.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        closeHidden = true;
        closeView.setVisibility(View.GONE);
    }

    public void setBackTextSize(float px) {
        // The value is taken as raw pixels, not sp, so it does not follow the user's font scale.
        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setRightButton(String text, boolean visible, OnClickListener listener) {
        rightView.setText(text);
        rightView.setOnClickListener(listener);
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showMessageButton() {
        messageView.setVisibility(View.VISIBLE);
    }

    public void setUnreadDotVisible(boolean visible) {
        unreadDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-applies the scaled back-text size for the current orientation.
     */
    public void updateLayout() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int size = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_TITLE_BACK_TEXT, portrait);
        // Only a positive size is applied; otherwise the back text keeps its current size.
        if (size > 0) {
            backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
