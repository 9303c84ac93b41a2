/*
 * Horizontal download progress dialog, configured entirely in its constructor: it is determinate
 * with a maximum of 100, starts at 10, and can be closed with Back but not by touching outside.
 */
package com.evvanor.common.service.update.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载对话框
 */
public class DownloadProgressDialog extends ProgressDialog {

	private Activity mActivity;

	public DownloadProgressDialog(Activity context) {
		super(context);
		mActivity = context;
		initView();
	}

	public void initView() {
		setTitle("下载提示");
		setCancelable(true);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The first placeholder shows the current progress and the second shows the maximum, so
		// callers set both values in megabytes.
		setProgressNumberFormat("%1d Mb /%2d Mb");
		setIndeterminate(false);
		setMax(100);
		setProgress(10);
		setCanceledOnTouchOutside(false);
	}

}
