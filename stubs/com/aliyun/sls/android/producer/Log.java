// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer): one log entry.
package com.aliyun.sls.android.producer;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> contents = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        contents.put(key, value);
    }

    public void putContent(String key, JSONObject value) {
        contents.put(key, value == null ? null : value.toString());
    }
}
