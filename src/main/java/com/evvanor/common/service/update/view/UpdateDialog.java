/*
 * Update prompt dialog with no title and a transparent window, built from the "update_dialog"
 * layout. It has a text area for the update notes and two buttons. In forced mode it hides the
 * "later" button.
 */
package com.evvanor.common.service.update.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvanor.utils.ui.FindResHelper;

public class UpdateDialog extends Dialog {
	Context mContext;

	TextView updateInfo;
	TextView cancel;
	TextView update;
	boolean mForce = false;

	public UpdateDialog(Context context, boolean force) {
		super(context);
		mContext = context;
		
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(FindResHelper.RLayout("update_dialog"));

		// 初始化控件
		updateInfo = (TextView) findViewById(FindResHelper.RId("update_content_lb"));
		
		cancel = (TextView) findViewById(FindResHelper.RId("btnUpdateLater"));
		// With force set, only the "update now" button stays visible.
		if (force) {
			mForce = true;
			cancel.setVisibility(View.GONE);
		}
		update = (TextView) findViewById(FindResHelper.RId("btnUpdateNow"));
		
		// The tags let one shared listener tell the buttons apart through getTag(): 0 means later
		// and 1 means update now.
		cancel.setTag(0);
		update.setTag(1);
	}

	/**
	 * The same listener goes to both buttons, and the hidden cancel button still receives it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
		update.setOnClickListener(listener);
	}

	public void setUpdateInfo(String message) {
		updateInfo.setText(message);
	}

}
