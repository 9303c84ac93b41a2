/*
 * A footer for the custom-service screens that shows help text from ServiceConfigHelper and an
 * optional next-step button with a tip. Every constructor inflates and adds the layout.
 * showNextStep later makes the button visible, wires its click handler and sets the tip text.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ServiceConfigHelper;

public class FooterView extends LinearLayout {

  private View nextButton;

  private TextView nextTipsText;

  public FooterView(Context context) {
    super(context);
    initView(context);
  }

  public FooterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    // Inflated with attachToRoot false and then added, so the footer layout becomes a child of
    // this LinearLayout.
    View footer = LayoutInflater.from(context).inflate(
        R.layout.mumu_sdk_custom_service_footer, this, false);
    addView(footer);

    // Skipped in the layout editor preview, where ServiceConfigHelper is not called. A null help
    // string is shown as empty text.
    if (!isInEditMode()) {
      TextView helpTextView = (TextView) footer.findViewById(R.id.mumu_sdk_help_info);
      String helpInfo = ServiceConfigHelper.getFooterHelpInfo();
      if (helpInfo == null) {
        helpInfo = "";
      }
      helpTextView.setText(helpInfo);
    }

    nextTipsText = (TextView) footer.findViewById(R.id.mumu_sdk_footer_next_tips);

    nextButton = footer.findViewById(R.id.mumu_sdk_footer_next);
  }

  public void showNextStep(OnClickListener onClickListener, int resId) {
    setNextStepVisible(VISIBLE);
    nextButton.setOnClickListener(onClickListener);
    // resId is a string resource id, so callers pass R.string values and not literal text.
    nextTipsText.setText(resId);
  }

  public void setNextStepVisible(int visibility) {
    nextButton.setVisibility(visibility);
  }
}
