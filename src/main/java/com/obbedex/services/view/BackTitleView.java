/*
 * A title bar whose text beside the back icon is sized for full-screen or windowed mode. setAttrs
 * looks up the title TextView by id, so it must run after the child views exist.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ViewUtils;

public class BackTitleView extends RelativeLayout {

    public BackTitleView(Context context) {
        super(context);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAttrs(boolean isFullScreen) {
      TextView textView = (TextView) findViewById(R.id.mumu_sdk_title_after_back);
      // The cast expects the title to sit inside a LinearLayout, and both the margin and the text
      // size come from getScaledDimen with the same full-screen flag.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
      lp.leftMargin = ViewUtils
          .getScaledDimen(this.getContext(), ViewUtils.KEY_TITLE_BACK_TEXT_TO_ICON,
              isFullScreen);
      textView.setLayoutParams(lp);

      // The scaled value is also used above as a pixel margin, so the text size is set in raw
      // pixels and not in sp.
      textView
          .setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils
              .getScaledDimen(this.getContext(),
                  ViewUtils.KEY_TITLE_BACK_TEXT,
                  isFullScreen));
    }
}
