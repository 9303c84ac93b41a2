package com.obbedex.services.external.hex;

/**
 * Marks the call types RestClient prepares with init: RequestCall and its subtypes.
 */
public class NetCall<T> extends RequestCall<T> {
}
