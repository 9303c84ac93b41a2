/*
 * Wraps one prepared request and its callback as a Runnable for the pool.
 */
package com.obbedex.services.external.hex;

/**
 * Runs one prepared request on the client's pool.
 */
class RequestTask implements Runnable {
    private final ResultCallback httpClient;
    private final ServerConfig request;
    private final ApiCallback callback;

    RequestTask(ResultCallback httpClient, ServerConfig request, ApiCallback callback) {
        this.httpClient = httpClient;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            httpClient.onComplete(request, callback);
        } catch (RuntimeException e) {
            Logger.logException(e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
