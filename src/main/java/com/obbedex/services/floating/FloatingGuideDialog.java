/*
 * Shows a guide dialog that loops a short frame animation, holds a check box and offers two
 * buttons, then reports how it closed. showGuide builds and shows it for a live activity and then
 * attaches the callback. Both buttons route through dismiss, which reads the check box, calls
 * onClose, and then calls one of onHide or onCancel, chosen by the hideClicked flag the button
 * set. onStart and onStop start and stop the frame loop, which runs on a main-thread Handler.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;

public class FloatingGuideDialog extends Dialog {
  public interface Callback2 {
    void onClose(boolean selectNoNotice);

    void onCancel();

    void onHide();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private Callback2 callback;
  private ImageView gifView;
  private FloatingGuideCheckBoxView checkBoxView;
  private int frameIndex;
  private boolean animating;
  private boolean hideClicked = false;

  /**
   * Returns null, after logging any exception, when the activity is null or finishing or when
   * showing throws.
   */
  public static FloatingGuideDialog showGuide(Activity activity,
      Callback2 callback) {
    try {
      if (activity != null && !activity.isFinishing()) {
        FloatingGuideDialog ret = new FloatingGuideDialog(activity);
        ret.show();
        ret.setCancelable(true);
        ret.setCallback(callback);
        return ret;
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
    return null;
  }

  public FloatingGuideDialog(Context context) {
    super(context, R.style.MuMuSdkGuideDialog);
  }

  public void setCallback(Callback2 callback) {
    this.callback = callback;
  }

  /**
   * Clears hideClicked so dismiss reports onCancel; the cancel button lands here.
   */
  private void confirmClose() {
    try {
      hideClicked = false;
      dismiss();
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void hideGuide() {
    try {
      hideClicked = true;
      dismiss();
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Also runs when the cancelable dialog is cancelled, for example by a back press; hideClicked is
   * then still false, so onCancel is reported.
   */
  @Override
  public void dismiss() {
    super.dismiss();
    if (callback != null) {
      boolean checkBoxCheckStatus = false;
      if (checkBoxView != null) {
        checkBoxCheckStatus = checkBoxView.isChecked();
      }
      callback.onClose(checkBoxCheckStatus);
      if (hideClicked) {
        callback.onHide();
      } else {
        callback.onCancel();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mumu_sdk_floating_guide);

    gifView = findViewById(R.id.mumu_sdk_floating_gif_view);
    checkBoxView = findViewById(R.id.mumu_sdk_floating_check_box_view);

    findViewById(R.id.mumu_sdk_floating_cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmClose();
      }
    });

    findViewById(R.id.mumu_sdk_floating_hide_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideGuide();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    updateAnimation(true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    updateAnimation(false);
  }

  // Steps through the guide frames once a second while the dialog is shown
  private void updateAnimation(boolean animating) {
    // The posted task reads this field, so clearing it stops a queued task from drawing or
    // re-posting.
    this.animating = animating;
    try {
      if (gifView == null || !animating || handler == null) {
        if (handler != null) {
          // Drops any queued frame task; the handler belongs to this dialog alone.
          handler.removeCallbacksAndMessages(null);
        }
        return;
      }
      // Each task shows one frame and then re-posts itself through updateAnimation, giving one
      // frame per second until onStop.
      handler.postDelayed(() -> {
            try {
              if (gifView == null || !FloatingGuideDialog.this.animating) {
                return;
              }
              // frameIndex cycles 0,1,2,3,0 and the mapping below gives guide_1, guide_2, guide_3,
              // guide_2, so the image plays forward and back; from the initial 0 the first tick
              // shows guide_2, and since onStart does not reset it a restarted dialog resumes
              // mid-cycle.
              if (frameIndex >= 3) {
                frameIndex = 0;
              } else {
                frameIndex += 1;
              }
              final int resId;
              if (frameIndex == 3) {
                resId = R.drawable.mumu_sdk_floating_guide_2;
              } else if (frameIndex == 2) {
                resId = R.drawable.mumu_sdk_floating_guide_3;
              } else if (frameIndex == 1) {
                resId = R.drawable.mumu_sdk_floating_guide_2;
              } else {
                resId = R.drawable.mumu_sdk_floating_guide_1;
              }
              if (resId != 0) {
                gifView.setImageResource(resId);
                updateAnimation(FloatingGuideDialog.this.animating);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          },
          1000);
    } catch (Exception e) {
      Logger.logException(e);
    }
  }
}
