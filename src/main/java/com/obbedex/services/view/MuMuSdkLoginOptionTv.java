/*
 * A TextView styled as a tappable login option. Construction sets a scaled minimum height,
 * padding, text size and a text color state list. Clicks go through ViewUtils.setClickListener to
 * an optional OptionClickListener. A caller later uses setArrowListener to install that listener
 * and, for a selected option, a right-hand arrow drawable; clicks before that call do nothing.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;

public class MuMuSdkLoginOptionTv extends TextView {


    /**
     * Null until setArrowListener runs; the click callback checks it, so a click before then is
     * ignored.
     */
    private OptionClickListener listener = null;

    public MuMuSdkLoginOptionTv(final Context context) {
        super(context);
        initSafely();
    }

    public MuMuSdkLoginOptionTv(final Context context, final AttributeSet attrs){
        super(context, attrs);
        initSafely();
    }

    public MuMuSdkLoginOptionTv(final Context context, final AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initSafely();
    }

    /**
     * Any exception from initViews is printed and swallowed, so a failure in scaling or resource
     * lookup leaves a partly styled TextView instead of failing construction.
     */
    private void initSafely() {
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        int paddingHWidth = UiScale.scaleDimen(3);
        int cdPadding = UiScale.scaleDimen(6);

        this.setMinHeight(UiScale.scaleDimen(27));
        this.setCompoundDrawablePadding(cdPadding);
        this.setPadding(paddingHWidth, paddingHWidth, paddingHWidth, paddingHWidth);
        // The callback reads the listener field at click time, so a listener installed later by
        // setArrowListener is used on the next click.
        ViewUtils.setClickListener(this, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                if (listener != null){
                    listener.onClick();
                }
            }
        });
        UiScale.setScaledTextSize(this, 16);

        final Resources resources = this.getResources();
        if (null != resources) {
            this.setTextColor(ResourcesCompat.getColorStateList(resources, R.color.mumu_sdk_option_text_color, null));
        }
    }

    /**
     * Always replaces the listener, even with null. The arrow is added only when isSelected is
     * true; passing false does not remove an arrow set by an earlier call.
     */
    public void setArrowListener(boolean isSelected, OptionClickListener arrowListener){
        this.listener = arrowListener;
        Resources resources = this.getResources();
        if (isSelected == true && resources != null) {
            int arrowWidth = UiScale.scaleDimen(4);
            int arrowHeight = UiScale.scaleDimen(10);
            Drawable arrowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.mumu_sdk_arrow_option_selector, null);
            if (arrowDrawable != null) {
                // setCompoundDrawables draws the drawable at its own bounds, so bounds must be set
                // first, here 4 by 10 scaled units; a drawable with empty bounds would not show.
                arrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight);
                this.setCompoundDrawables(null, null, arrowDrawable, null);
            }
        }
    }

    public interface OptionClickListener{
        void onClick();
    }
}
