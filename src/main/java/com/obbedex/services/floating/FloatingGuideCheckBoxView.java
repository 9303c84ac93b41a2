/*
 * Makes a whole RelativeLayout act as a tap target for a child CheckBox: after XML inflation it
 * finds the check box, and any click on the layout flips its state, which callers read through
 * isChecked.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.R;

public class FloatingGuideCheckBoxView extends RelativeLayout {

  private CheckBox checkBox;

  /**
   * Returns false when no check box was found, for example when the view was built in code so
   * onFinishInflate never ran.
   */
  public boolean isChecked() {
    if (checkBox == null) {
      return false;
    }
    return checkBox.isChecked();
  }

  public FloatingGuideCheckBoxView(Context context) {
    super(context);
  }

  public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    checkBox = findViewById(R.id.mumu_sdk_floating_check_box);

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkBox != null) {
          checkBox.setChecked(!checkBox.isChecked());
        }
      }
    });
  }
}
