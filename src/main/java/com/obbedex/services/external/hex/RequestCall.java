/*
 * Holds one deferred network request: init stores the client, method and arguments, and subscribe
 * records the callback and queues the call. init must run first, or subscribe has no client to
 * queue on.
 */
package com.obbedex.services.external.hex;

public class RequestCall<T> {
	private ApiCallback callback;

	private RestClient netServer;
	private NetMethod method;
	private Object[] args;

	public RequestCall() {
	}

	public ApiCallback getCallback() {
		return callback;
	}

	public void init(RestClient netServer, NetMethod method,
			Object[] args) {
		this.netServer = netServer;
		this.method = method;
		this.args = args;
	}

	public void subscribe(ApiCallback callback) {
		this.callback = callback;
		netServer.enqueue(method, callback, args);
	}

}
