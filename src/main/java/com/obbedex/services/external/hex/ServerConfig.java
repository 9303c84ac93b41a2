/*
 * Holds one server entry's name, description, host, URL, API path and target class, and derives a
 * base path from the URL.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class ServerConfig {

    private String name;
    private String description;
    private String host;
    private String apiPath;
    private String url;
    private Class targetClass;

    public ServerConfig(String url, String apiPath, String host, String name, String description,
                        Class cls) {
        this.url = url;
        this.apiPath = apiPath;
        this.host = host;
        this.name = name;
        this.description = description;
        this.targetClass = cls;
    }

    public String getHost() {
        return host;
    }

    /**
     * Strips "/api/v1/" from apiPath, then removes every occurrence of what remains from url:
     * apiPath "/api/v1/pay" and url "base/pay" give "base/". Either input empty gives an empty
     * string.
     */
    public String getBasePath() {
        if (TextUtils.isEmpty(apiPath) || TextUtils.isEmpty(url)) {
            return "";
        }
        String orign = apiPath.replace("/api/v1/", "");
        String ret = url.replace(orign, "");
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public String getUrl() {
        return url;
    }
}
