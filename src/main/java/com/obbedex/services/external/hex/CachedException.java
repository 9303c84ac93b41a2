/*
 * Outside the test environment, both factories return one shared instance with an empty stack
 * trace and drop any cause. In the test environment each call builds a new instance with its own
 * trace and keeps the cause.
 */
package com.obbedex.services.external.hex;

public final class CachedException extends BaseException {
    private static final CachedException cachedInstance = new CachedException();
    static {
        cachedInstance.setStackTrace(BaseException.EMPTY_STACK_TRACE);
    }
    private CachedException() { }
    private CachedException(Throwable cause) {
        super(cause);
    }
    public static CachedException getFormatInstance() {
        return BaseException.IS_TEST_ENV
                ? new CachedException()
                : CachedException.cachedInstance;
    }
    public static CachedException getFormatInstance(Throwable cause) {
        return BaseException.IS_TEST_ENV
                ? new CachedException(cause)
                : CachedException.cachedInstance;
    }
}
