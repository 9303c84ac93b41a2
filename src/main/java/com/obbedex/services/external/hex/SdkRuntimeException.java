/*
 * Unchecked exception with a message; only classes in this package can create it.
 */
package com.obbedex.services.external.hex;

public final class SdkRuntimeException extends RuntimeException {
    SdkRuntimeException(String msg) {
        super(msg);
    }
}
