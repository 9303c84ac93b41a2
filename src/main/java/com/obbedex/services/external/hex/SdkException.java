/*
 * Checked, non-extendable exception for SDK errors, built with no detail, a message or a wrapped
 * cause.
 */
package com.obbedex.services.external.hex;

public final class SdkException extends Exception{
    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable throwable) {
        super(throwable);
    }
}
