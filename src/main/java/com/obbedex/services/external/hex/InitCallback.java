/*
 * Single callback reporting an init's code, message and supported pay channels.
 */
package com.obbedex.services.external.hex;

/**
 * Result of a pay handler's (or the pay module's) init, with the pay channels it can serve.
 */
public interface InitCallback {
    void onInitResult(int code, String msg, PayChannel[] channels);
}
