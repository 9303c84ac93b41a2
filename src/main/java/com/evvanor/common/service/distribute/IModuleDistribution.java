/*
 * Dispatches a named service call with a context and variable arguments.
 */
package com.evvanor.common.service.distribute;

import android.content.Context;

public interface IModuleDistribution {

    //功能服务分发接口，
    void distribution(Context context, String name, Object... params);

}
