/*
 * A LinearLayout title bar that inflates its layout as a single child. It keeps handles to a close
 * button and a consume notice, so callers can set the close action, show or hide the close button,
 * and hide the notice.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;

public class NewTitleBarView extends LinearLayout {

    private View closeBtn;
    private TextView consumeNotice;

    public NewTitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflating with this as parent but not attached lets the layout's root layout_ attributes
        // become LinearLayout params before addView attaches it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.mumu_sdk_new_title_bar_view, this, false);
        this.addView(rootView);

        TextView titleAfterLogo = (TextView) this.findViewById(R.id.mumu_sdk_title_after_logo);
        this.closeBtn = this.findViewById(R.id.mumu_sdk_close_btn);
        this.consumeNotice = (TextView) this.findViewById(R.id.mumu_sdk_consume_notice);
    }

    /**
     * Returns the hosting context as a BaseActivity, or null for any other kind of context.
     */
    private BaseActivity getBaseActivity(){
        Context context = this.getContext();
        if (context instanceof BaseActivity){
            return (BaseActivity) context;
        }

        return null;
    }

    public void hideConsumeNotice(){
        consumeNotice.setVisibility(View.GONE);
    }

    /**
     * These methods use the views found in initView and throw NullPointerException if the layout
     * lacks those ids.
     */
    public void setCloseClickListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeBtn.setVisibility(visibility);
    }

}
