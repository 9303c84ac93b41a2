/*
 * Request subclass that fixes the method to POST, so its content is sent as a JSON body.
 */
package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

public class Post<T extends Response> extends Request<T> {
    protected Post(String url) {
        super(url, POST);
    }
}
