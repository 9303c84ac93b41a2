/*
 * Builds the login bar in code, with every size passed through UiScale. Back sits at the start and
 * close at the end. The centre holds either a title with an optional icon or a row of two tabs in
 * the same spot, and setActionTexts swaps the title for the tabs. selectAction keeps one tab
 * selected at full alpha and the other at half. Tab clicks go through LeftAction and RightAction,
 * and the selection moves only when the callback returns true.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * Title bar of the login pages: back on the left, an icon with the title (or two action tabs) in
 * the middle, close on the right. It builds its own children.
 */
public class TitleBarView2 extends RelativeLayout {

    /**
     * Tab callbacks; returning true selects the tab.
     */
    public interface LeftAction {
        boolean onClick();
    }

    /**
     * Same contract as LeftAction: returning true selects the right tab.
     */
    public interface RightAction {
        boolean onClick();
    }

    private TextView backView;
    private TextView titleView;
    private TextView closeView;
    private LinearLayout actionLayout;
    private TextView leftActionView;
    private TextView rightActionView;

    public TitleBarView2(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        backView = newText(context, "\u2039", 32);
        // Back stays hidden until setBackClickListener gets a non-null callback or
        // setBackVisible(true) is called.
        backView.setVisibility(View.GONE);
        addView(backView, rule(RelativeLayout.ALIGN_PARENT_START));

        titleView = newText(context, null, 20);
        titleView.setCompoundDrawablePadding(UiScale.scaleDimen(8));
        addView(titleView, rule(RelativeLayout.CENTER_HORIZONTAL));

        closeView = newText(context, "\u00d7", 32);
        addView(closeView, rule(RelativeLayout.ALIGN_PARENT_END));

        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER);
        actionLayout.setVisibility(View.GONE);
        leftActionView = newText(context, null, 18);
        rightActionView = newText(context, null, 18);
        actionLayout.addView(leftActionView);
        actionLayout.addView(rightActionView);
        // Uses the same centring rule as the title, so the tab row takes the title's place;
        // setActionTexts hides the title when it shows the tabs.
        addView(actionLayout, rule(RelativeLayout.CENTER_HORIZONTAL));
        // Sets the starting state before any listener exists: left selected at full alpha, right
        // at 0.5.
        selectAction(true);
    }

    private TextView newText(Context context, String text, int size) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        UiScale.setScaledTextSize(view, size);
        view.setPadding(UiScale.scaleDimen(16), 0, UiScale.scaleDimen(16), 0);
        view.setText(text);
        return view;
    }

    /** A child 72 high, placed by the verb: the bar is sized in the login card's scaled units (UiScale), as the rest of the card. */
    private LayoutParams rule(int verb) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UiScale.scaleDimen(72));
        params.addRule(verb);
        return params;
    }

    private void selectAction(boolean left) {
        leftActionView.setSelected(left);
        leftActionView.setAlpha(left ? 1f : 0.5f);
        rightActionView.setSelected(!left);
        rightActionView.setAlpha(left ? 0.5f : 1f);
    }

    /**
     * Icon and title; -1 gives the icon the bar's scaled icon width or height.
     */
    public void setTitle(int titleResId, int iconResId, int iconWidth, int iconHeight) {
        titleView.setText(titleResId);
        // The text is set first, so passing -1 still updates the title while removing any earlier
        // icon.
        if (iconResId == -1) {
            titleView.setCompoundDrawablesRelative(null, null, null, null);
            return;
        }
        Drawable icon = getResources().getDrawable(iconResId, null);
        // For example, setTitle(t, icon, -1, 40) gives an icon UiScale.scaleDimen(28) wide and 40
        // high.
        int width = iconWidth != -1 ? iconWidth : UiScale.scaleDimen(28);
        int height = iconHeight != -1 ? iconHeight : UiScale.scaleDimen(28);
        // setCompoundDrawablesRelative draws with the bounds already on the drawable; without this
        // call the icon would have zero size.
        icon.setBounds(0, 0, width, height);
        titleView.setCompoundDrawablesRelative(icon, null, null, null);
    }

    public void setCloseClickListener(final ViewUtils.ActionCallback callback) {
        ViewUtils.setClickListener(closeView, callback);
    }

    /**
     * A null callback hides the back button.
     */
    public void setBackClickListener(final ViewUtils.ActionCallback callback) {
        ViewUtils.setClickListener(backView, callback);
        backView.setVisibility(callback != null ? View.VISIBLE : View.GONE);
    }

    public void hideCloseButton() {
        closeView.setVisibility(View.GONE);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isCloseVisible() {
        // Reads the view's own state, so INVISIBLE would also count as not visible; this class
        // sets only VISIBLE or GONE.
        return closeView.getVisibility() == View.VISIBLE;
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the two action tabs in place of the title, each with its text and icon.
     */
    public void setActionTexts(int leftTextId, int leftIconId, int rightTextId, int rightIconId) {
        setAction(leftActionView, leftTextId, leftIconId);
        setAction(rightActionView, rightTextId, rightIconId);
        // Once this is called the title stays hidden, since nothing in this class shows it again.
        titleView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    private void setAction(TextView view, int textId, int iconId) {
        view.setText(textId);
        // Both ids must name drawables; Resources.getDrawable throws NotFoundException for an
        // unknown id.
        Drawable icon = getResources().getDrawable(iconId, null);
        // Tab icons are a fixed 24 by 24 scaled units, unlike the title icon, whose size the
        // caller may choose.
        icon.setBounds(0, 0, UiScale.scaleDimen(24), UiScale.scaleDimen(24));
        view.setCompoundDrawablesRelative(icon, null, null, null);
        view.setCompoundDrawablePadding(UiScale.scaleDimen(6));
    }

    /** The first display selects the left tab. */
    public void setActionListeners(final LeftAction leftAction, final RightAction rightAction) {
        // Held in a variable so the posted Runnable below can run the same click path.
        final ViewUtils.ActionCallback left = new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                // A null action or a false return leaves the selection as it was.
                if (leftAction != null && leftAction.onClick()) {
                    selectAction(true);
                }
            }
        };
        ViewUtils.setClickListener(leftActionView, left);
        ViewUtils.setClickListener(rightActionView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                if (rightAction != null && rightAction.onClick()) {
                    selectAction(false);
                }
            }
        });
        // post runs this on the main thread after the current work finishes. LeftAction.onClick is
        // called once at that point, and the left tab is selected again only if it returns true.
        post(new Runnable() {
            @Override
            public void run() {
                left.execute();
            }
        });
    }
}
