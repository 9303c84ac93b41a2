/*
 * Channel extension notified when a role is created and when its level changes.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.model.QxRoleData;

public interface IRoleDataAnaly extends IChannel {
    void roleCreate(Activity activity, QxRoleData roleData);

    void roleLevelUpdate(Activity activity, QxRoleData roleData);
}
