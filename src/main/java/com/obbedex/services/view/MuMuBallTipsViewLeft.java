/*
 * A tip bubble laid out for the left side. It inflates its layout, picks an icon from a numeric
 * tip type, shows text, and forwards clicks on the close button and on the bubble body to a
 * TipsClickListener declared in MuMuBallTipsViewRight. The shorter constructors chain to the
 * three-argument one, so inflation and click wiring happen once per instance. The listener may be
 * set later or left null, and clicks are then ignored.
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

public class MuMuBallTipsViewLeft extends LinearLayout {

    private ImageView icon;
    private LinearLayout container;
    private TextView contentText;
    /**
     * Uses the package-private listener type declared in MuMuBallTipsViewRight, so this class must
     * stay in the same package.
     */
    private MuMuBallTipsViewRight.TipsClickListener clickListener;

    public MuMuBallTipsViewLeft(Context context) {
        this(context,null);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_tips_layout_left, this, true);
        View close = findViewById(R.id.mumu_sdk_ball_view_tips_close);
        contentText = (TextView) findViewById(R.id.mumu_sdk_ball_view_tips_content_text);
        icon = (ImageView) findViewById(R.id.mumu_sdk_tip_icon);
        // Both handlers read clickListener at click time, so setClickListener may be called before
        // or after the view is shown.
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
     * Types 1 and 3 to 6 show the coupon icon, type 2 the gift icon and type 7 the notify icon.
     * Any other value leaves the icon unchanged; for example, type 0 keeps whatever icon the
     * layout set.
     */
    public void setTipType(int type) {
        switch (type) {
            case 1:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_coupon);
                break;
            case 2:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_gift);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_coupon);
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

    public void setClickListener(MuMuBallTipsViewRight.TipsClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
