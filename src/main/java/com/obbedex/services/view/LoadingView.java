/*
 * A spinner container that inflates a progress view and ties its rotation to this view's
 * visibility. setVisibility is overridden, so VISIBLE starts the rotation animation and any other
 * value clears it and hides the progress view. initView also starts the spin when the view is
 * created visible. setSize resizes the spinner after inflation.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;

public class LoadingView extends LinearLayout {

  private View progressView;

  public LoadingView(Context context) {
    super(context);
    initView(context);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    progressView = LayoutInflater.from(context).inflate(R.layout.mumu_sdk_custom_service_progress_bar,
        this, false);
    addView(progressView);

    // Covers a view that is created already visible. A view created hidden only starts spinning
    // when setVisibility(VISIBLE) is called.
    if (getVisibility() == VISIBLE) {
      startRotation();
    }
  }

  public final void hide() {
    if (progressView == null) {
      return;
    }

    // The animation is cleared before hiding so the spinner stops rotating as well as
    // disappearing.
    progressView.clearAnimation();
    progressView.setVisibility(View.GONE);
  }

  public void setSize(int width, int height){
    if(progressView == null){
      return;
    }
    try {
      ViewGroup.LayoutParams params = progressView.getLayoutParams();
      // Without layout params there is nothing to resize, so the call is ignored.
      if (params == null) {
        return;
      }
      params.width = width;
      params.height = height;
      progressView.setLayoutParams(params);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public final void startRotation() {
    if (progressView == null) {
      return;
    }

    // The animation is loaded again on each call, and the linear interpolator keeps the spin speed
    // constant.
    Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
    LinearInterpolator lin = new LinearInterpolator();
    rotation.setInterpolator(lin);

    progressView.setVisibility(View.VISIBLE);
    progressView.startAnimation(rotation);
  }

  @Override
  public final void setVisibility(int visibility) {
    // The super call runs first so this view's own visibility is updated before the child spinner
    // is started or stopped.
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      startRotation();
    } else {
      hide();
    }
  }
}
