/*
 * Provides a bottom-of-screen hide target. A static factory builds window parameters for a
 * full-width panel along the bottom edge. The view inflates its layout, sizes its icon and title
 * for the device type, and swaps the icon between normal and hovered images. It also reports the
 * icon's center and radius so callers can test whether a point lies over it.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.X86DeviceChecker;
import com.obbedex.services.external.hex.SystemUiHelper;

public class FloatingHideView extends RelativeLayout {
  /**
   * Builds parameters for a non-focusable application panel pinned to the bottom at full width. A
   * height of 0 means the mumu_sdk_floating_hide_dialog_height dimension is used (the height stays
   * 0 if context or resources are null); any other height is divided by three, so 1920 gives 640.
   */
  public static WindowManager.LayoutParams createLayoutParams(Activity context, int height) {
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    params.flags|= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    SystemUiHelper.applyCutoutMode(context, params);
    params.format = PixelFormat.RGBA_8888;
    params.gravity = Gravity.BOTTOM;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    if (height == 0) {
      if (context != null) {
        final Resources resources = context.getResources();
        if (resources != null) {
          height =
              resources.getDimensionPixelSize(R.dimen.mumu_sdk_floating_hide_dialog_height);
        }
      }
    } else {
      height /= 3;
    }
    params.height = height;
    return params;
  }

  private ImageView icon;
  private int iconResId = R.drawable.mumu_sdk_icon_floating_hide;

  public FloatingHideView(Context context) {
    this(context, null);
  }

  public FloatingHideView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FloatingHideView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    try {
      LayoutInflater.from(context).inflate(R.layout.mumu_sdk_floating_hide, this, true);

      icon = findViewById(R.id.mumu_sdk_floating_hide_icon);

      // Must follow inflation, since applyLayout resizes views from the inflated layout; an
      // exception is logged and leaves the view partly set up.
      applyLayout();

    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void applyLayout() {
    final boolean isX86 = X86DeviceChecker.isSpecialBuild();
    final ImageView iconView = this.icon;
    if (iconView != null) {
      ViewGroup.LayoutParams params = iconView.getLayoutParams();
      if (params != null) {
        // Width and height get the same dimension, keeping the icon square; the simulator size is
        // used when isSpecialBuild is true.
        params.width = params.height = getResources()
            .getDimensionPixelSize(isX86 ? R.dimen.mumu_sdk_float_bt_size_simulator
                : R.dimen.mumu_sdk_float_bt_size);
        iconView.setLayoutParams(params);
      }
    }
    final TextView title = findViewById(R.id.mumu_sdk_floating_hide_title);
    if (title != null) {
      // The cast assumes the title's parent hands out margin parameters; otherwise it throws and
      // the constructor's catch logs it.
      MarginLayoutParams msg = (MarginLayoutParams) title.getLayoutParams();
      if (msg != null) {
        msg.topMargin = getResources()
            .getDimensionPixelSize(isX86 ? R.dimen.mumu_sdk_dp_21 : R.dimen.mumu_sdk_dp_15);
        title.setLayoutParams(msg);
      }
    }
  }

  /**
   * The guards skip setImageResource when the requested state already matches iconResId, so
   * repeated calls with the same state do no work.
   */
  public void setIconHovered(boolean hovered) {
    if (hovered && iconResId == R.drawable.mumu_sdk_icon_floating_hide_hovered) {
      return;
    }
    if (!hovered && iconResId == R.drawable.mumu_sdk_icon_floating_hide) {
      return;
    }
    iconResId = hovered
        ? R.drawable.mumu_sdk_icon_floating_hide_hovered
        : R.drawable.mumu_sdk_icon_floating_hide;
    if (icon != null) {
      try {
        icon.setImageResource(iconResId);
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  public float getHideIconCenterX() {
    if (icon != null) {
      // The center is in the icon's parent coordinates: x 100, left padding 10 and width 80 give
      // 150. Returns -1 when there is no icon.
      return icon.getX() + icon.getPaddingLeft() + 0.5f * icon.getWidth();
    }
    return -1;
  }

  public float getHideIconCenterY() {
    if (icon != null) {
      return icon.getY() + icon.getPaddingTop() + 0.5f * icon.getHeight();
    }
    return -1;
  }

  public int getHideIconRadius() {
    if (icon != null) {
      return icon.getWidth() / 2;
    }
    return 0;
  }
}
