/*
 * A selectable payment-method tile that inflates a layout holding a selection background and a
 * label image. It swaps the background drawable between the selected and unselected states and
 * loads the label icon from a URL. The image loader is created on the first non-empty URL and
 * reused for later loads. A string key can be attached so a caller can tell which method each tile
 * stands for.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ImageLoader;

/**
 * The view for pay method
 */
public class PayMethodView extends RelativeLayout {

  private ImageView selectedBg;

  private ImageView label;

  ImageLoader imageLoader;
  ImageLoader.DisplayOptions displayOptions;

  Context context;

  public PayMethodView(Context context) {
    super(context);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_w);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_h_new);
    initView(context);
  }

  public PayMethodView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_w);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_h_new);
    initView(context);
  }

  public PayMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_w);
    this.getResources()
        .getDimensionPixelSize(R.dimen.mumu_sdk_platform_coin_pay_method_activity_label_h_new);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater
        .inflate(R.layout.mumu_sdk_fragment_goods_info_pay_method_view, this, true);

    selectedBg = (ImageView) view.findViewById(R.id.mumu_sdk_pay_methods_selected_bg);
    label = (ImageView) view.findViewById(R.id.mumu_sdk_pay_methods_label);

    // Kept for the ImageLoader that loadIcon creates on first use.
    this.context = context;
  }

  public void setUnselected() {
    // Null only if the inflated layout lacks the background id; the call is then ignored.
    if (selectedBg != null) {
      selectedBg.setImageResource(R.drawable.mumu_sdk_icon_pay_no_selected);
    }
  }

  public void loadIcon(String url) {
    // A null or empty URL leaves the current label image as it is.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // Built once with caching turned on in the display options, then reused for every later URL on
    // this tile.
    if (imageLoader == null || displayOptions == null) {
      imageLoader = new ImageLoader(context);
      displayOptions = new ImageLoader.DisplayOptions().setCache(true);
    }
    imageLoader.displayImage(url, label,
        displayOptions);

  }

  public void setSelected() {
    if (selectedBg != null) {
      selectedBg.setImageResource(R.drawable.mumu_sdk_icon_pay_selected_bg);
    }
  }

  /**
   * Set and read only by callers; nothing in this class reads it.
   */
  private String payMethodKey;

  public String getPayMethodKey() {
    return payMethodKey;
  }

  public void setPayMethodKey(String payMethodKey) {
    this.payMethodKey = payMethodKey;
  }
}
