package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.model.QxOrder;
import com.evvanor.utils.callback.Callback1;

/**
 * Hook for checking order data before a payment.
 */
public interface IQXSDK {
	/**
	 *
	 * 支付前检查支付数据情况同步
	 *
	 * @param orderInfo  支付数据
	 * @param onPayCheck 检查回调 如果有数据 执行无数据不执行方法
	 */
	public void payCheck(Activity activity, QxOrder orderInfo, Callback1 onPayCheck);
}
