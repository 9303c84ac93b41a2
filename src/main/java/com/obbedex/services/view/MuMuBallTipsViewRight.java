/*
 * A tip bubble laid out for the right side that behaves like its left-side counterpart apart from
 * the layout it inflates. It maps a tip type to an icon, shows content text, and routes clicks on
 * the close button and the bubble container to a TipsClickListener. It also declares that listener
 * type for both bubbles. The shorter constructors chain to the last one, so inflation and click
 * wiring happen once.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;

public class MuMuBallTipsViewRight extends LinearLayout {

    private ImageView icon;
    private LinearLayout container;
    private TextView contentText;
    private TipsClickListener clickListener;

    public MuMuBallTipsViewRight(Context context) {
        this(context,null);
    }

    public MuMuBallTipsViewRight(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MuMuBallTipsViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_tips_layout_right, this, true);
        View close = findViewById(R.id.mumu_sdk_ball_view_tips_close);
        contentText = (TextView) findViewById(R.id.mumu_sdk_ball_view_tips_content_text);
        icon = (ImageView) findViewById(R.id.mumu_sdk_tip_icon);
        // The null check makes the listener optional: a click before setClickListener does
        // nothing.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClose();
                }
            }
        });
        container = (LinearLayout) findViewById(R.id.mumu_sdk_ball_tips_container);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onContainerClick();
                }
            }
        });
    }

    /**
     * For example, type 4 selects the coupon icon, type 2 the gift icon, and type 9 falls to
     * default and keeps the current icon.
     */
    public void setTipType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_coupon);
                break;
            case 2:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_gift);
                break;
            case 7:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_notify);
                break;
            default:
                break;
        }

    }

    public void setContent(String content){
        // Null only if the layout lacks the content text id; the text is then dropped.
        if (contentText != null){
            contentText.setText(content);
        }
    }

    public void setClickListener(TipsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Package-private and shared with the left-side bubble. onClose fires from the close view, and
     * onContainerClick fires from the tips container.
     */
    interface TipsClickListener {

        void onClose();

        void onContainerClick();
    }

}
