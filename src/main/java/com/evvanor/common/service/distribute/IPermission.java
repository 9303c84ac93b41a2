/*
 * Channel extension that receives runtime permission request results.
 */
package com.evvanor.common.service.distribute;

public interface IPermission extends IChannel {
	abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
