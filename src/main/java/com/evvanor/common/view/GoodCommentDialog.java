/*
 * Title-less rating dialog that resizes itself to a share of the screen each time it is shown. In
 * portrait it takes 70% of both width and height. In landscape it takes 50% of the width and 80%
 * of the height. For example, a 1080x1920 portrait display gives a 756x1344 centered window.
 */
package com.evvanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evvanor.common.R;
import com.evvanor.utils.device.ScreenOrientationUtil;

/**
 * 好评弹框
 */
public class GoodCommentDialog extends Dialog {
	Context mContext;

	int screenWidth;
	int screenHeight;
	int popupWindowWidth;
	int popupWindowHeight;

	public GoodCommentDialog(Context context) {
		super(context);
		mContext = context;
		//去除头title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qxyx_good_comment);
	}

	@Override
	public void show() {
		super.show();
		// The transparent background and the new size are applied after super.show, on each call
		// to show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();

		// The orientation check picks the size ratios; the results are truncated to whole pixels
		// by the int cast.
		if (ScreenOrientationUtil.isVertialScreen(mContext)){
			popupWindowWidth = (int) (screenWidth * 0.7);
			popupWindowHeight = (int) (screenHeight * 0.7);
		}else{
			popupWindowWidth = (int) (screenWidth * 0.5);
			popupWindowHeight = (int) (screenHeight * 0.8);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams p = getWindow().getAttributes();// 窗口更改需要加上
		p.gravity = Gravity.CENTER;
		p.height = popupWindowHeight;
		p.width = popupWindowWidth;
		getWindow().setAttributes(p);
	}

	/**
	 * Returns the display width in pixels and also caches it in screenWidth; getScreenHeight does
	 * the same for the height.
	 */
	public int getScreenWidth() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		return screenWidth;
	}

	public int getScreenHeight() {
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		return screenHeight;
	}
}
