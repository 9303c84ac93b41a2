/*
 * Generic callback with one method for a parsed reply of type T and one for the exception that
 * ended the request.
 */
package com.obbedex.services.external.hex;

/**
 * Result of one request, as the transport delivers it (on a worker thread): the parsed reply or
 * the error that stopped it.
 */
public interface ApiCallback<T> {
    void onResponse(T response);

    void onError(Exception e);
}
