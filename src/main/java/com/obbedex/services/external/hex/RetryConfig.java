package com.obbedex.services.external.hex;

public class RetryConfig {
    public static int retryDelayMs = 5000;
    /**
     * Process-wide retry delays in milliseconds that any code may change.
     */
    public static int maxRetryDelayMs = 10000;
}
