/*
 * Channel extension that is told when an account registration happens.
 */
package com.evvanor.common.service.distribute;

public interface IAdvert extends IChannel {
	//注册账号
	void setRegister();
}
