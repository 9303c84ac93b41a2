/*
 * Channel extension that shows the privacy policy and the user agreement.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

public interface ISecret extends IChannel {
	/**
	 * 显示用户隐私协议
	 */
	public boolean showPrivacy(Activity activity);

	/**
	 * 展示用户协议
	 */
	public boolean onUserAgreement(Activity activity);
}
