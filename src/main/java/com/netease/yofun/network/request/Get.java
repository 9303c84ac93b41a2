/*
 * Request subclass that fixes the method to GET, so its content becomes query parameters.
 */
package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

public class Get<T extends Response> extends Request<T> {
    protected Get(String url) {
        super(url, GET);
    }
}
