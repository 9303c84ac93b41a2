/*
 * Stub whose getValue never hands a value back to its caller.
 */
package com.obbedex.services.external.hex;

public class ThrowingStub {
    public String getValue() {
        // 总是抛出 NullPointerException
        throw null;
    }
}
