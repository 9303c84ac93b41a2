/*
 * Agreement row with a checkbox and two text views, sized through UiScale when constructed. A tap
 * anywhere on the row flips the checkbox, and the second text also opens the user agreement page
 * through H5Launcher. Callers read the state with isChecked, force it with check, and can replace
 * or recolor the texts. Every public method checks for missing child views, so a failed inflation
 * gives a row that reports unchecked and ignores updates.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.H5Launcher;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * 认可协议复选框
 */
public class ProtocolCheckBoxView2 extends RelativeLayout {
    private View contentView = null;
    private CheckBox checkBox = null;
    private TextView protocolText1 = null;
    private TextView protocolText2 = null;

    public ProtocolCheckBoxView2(Context context) {
        super(context);
        init();
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void inflateView(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, this returns the row itself, so applyLayout and the row click
        // listener act on this view, whose params may still be null here.
        contentView = inflater.inflate(R.layout.mumu_sdk_protocol_check_box2, this, true);
        if (contentView == null) {
            return;
        }
        checkBox = contentView.findViewById(R.id.mumu_sdk_protocol_check_box);
        protocolText1 = contentView.findViewById(R.id.mumu_sdk_protocol_content_1);
        protocolText2 = contentView.findViewById(R.id.mumu_sdk_protocol_content_2);
        applyLayout(contentView);
        // Toggling reads the current state each time, so two taps return the box to where it
        // started.
        ViewUtils.setClickListener(contentView, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
        if (protocolText1 != null) {
            // These default texts are overwritten by any later setTexts call.
            protocolText1.setText(R.string.mumu_sdk_login_protocol_content1);
        }
        if (protocolText2 != null) {
            protocolText2.setText(R.string.mumu_sdk_login_protocol_content2);
        }
        // This listener is set on protocolText2 after the row listener, so taps on that text open
        // the user agreement. Whether they also toggle the box depends on ViewUtils.
        ViewUtils.setClickListener(protocolText2, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                Context context = getContext();
                H5Launcher.openUserAgreement(context);
            }
        });
    }

    private void applyLayout(View view) {
        // All sizes are scaled: row width 340 with a minimum height of 24, a 14 square checkbox, a
        // top margin of 5 for both texts, a start margin of 8 only for the first, and vertical
        // padding of 2 on each text.
        int edge = UiScale.scaleDimen(2);
        int topMargin = UiScale.scaleDimen(5);
        int startMargin = UiScale.scaleDimen(8);
        int length = UiScale.scaleDimen(14);
        int height = UiScale.scaleDimen(24);
        int width = UiScale.scaleDimen(340);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A row not yet added to a parent has no params, so new RelativeLayout params are made
            // with content height; only the width is forced, leaving any existing height.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = width;
            view.setLayoutParams(params);
            setMinimumHeight(height);
        }
        if (checkBox != null) {
            ViewGroup.LayoutParams params = checkBox.getLayoutParams();
            // The checkbox keeps its inflated size when it has no params.
            if (params != null) {
                params.height = length;
                params.width = length;
                checkBox.setLayoutParams(params);
            }
        }
        // 第一个协议
        if (protocolText1 != null) {
            ViewGroup.LayoutParams params = protocolText1.getLayoutParams();
            ViewGroup.MarginLayoutParams margin = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                margin = (ViewGroup.MarginLayoutParams) params;
                margin.topMargin = topMargin;
                margin.setMarginStart(startMargin);
                protocolText1.setLayoutParams(params);
            }
            UiScale.setScaledTextSize(protocolText1, 16);
            protocolText1.setPadding(0, edge, 0, edge);
        }
        // 第二个协议
        if (protocolText2 != null) {
            ViewGroup.LayoutParams params = protocolText2.getLayoutParams();
            ViewGroup.MarginLayoutParams margin = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // The second text gets only a top margin; its start position comes from the
                // inflated layout.
                margin = (ViewGroup.MarginLayoutParams) params;
                margin.topMargin = topMargin;
                protocolText2.setLayoutParams(params);
            }
            UiScale.setScaledTextSize(protocolText2, 16);
            protocolText2.setPadding(0, edge, 0, edge);
        }
    }

    private void init() {
        inflateView(getContext());
    }

    /**
     * Both arguments are color resource ids, and -1 means leave that text as it is; for example,
     * passing -1 and a color id recolors only the second text.
     */
    public void setTextColors(int colorId1, int colorId2) {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        if (colorId1 != -1 && protocolText1 != null) {
            protocolText1.setTextColor(ResourcesCompat.getColor(res, colorId1, null));
        }
        if (colorId2 != -1 && protocolText2 != null) {
            protocolText2.setTextColor(ResourcesCompat.getColor(res, colorId2, null));
        }
    }

    /**
     * Both texts are replaced together, unlike setTextColors, which can skip one.
     */
    public void setTexts(String text1, String text2) {
        if (protocolText1 != null) {
            protocolText1.setText(text1);
        }
        if (protocolText2 != null) {
            protocolText2.setText(text2);
        }
    }

    /**
     * Returns false when the checkbox was not found, so callers treat a broken row as not agreed.
     */
    public boolean isChecked() {
        boolean checked = false;
        if (checkBox != null) {
            checked = checkBox.isChecked();
        }
        return checked;
    }

    /**
     * Sets the box to checked without changing either text; this method never unchecks it.
     */
    public void check() {
        if (checkBox != null) {
            checkBox.setChecked(true);
        }
    }

}
