/*
 * Callback receiving a ServerConfig together with an ApiCallback.
 */
package com.obbedex.services.external.hex;

public interface ResultCallback {
    void onComplete(ServerConfig serverConfig, ApiCallback callback);


}
