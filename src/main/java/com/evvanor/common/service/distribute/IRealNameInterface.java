/*
 * Channel extension that can open a real-name verification flow.
 */
package com.evvanor.common.service.distribute;

public interface IRealNameInterface extends IChannel{
    public void openRealName();
}
