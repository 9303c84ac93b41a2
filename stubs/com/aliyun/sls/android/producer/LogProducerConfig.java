// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer): where and how
// logs would be shipped. It only keeps the settings.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String topic;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private int dropDelayLog;
    private int dropUnauthorizedLog;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore) throws LogProducerException {
        if (endpoint == null || project == null || logstore == null) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setDropDelayLog(int drop) {
        dropDelayLog = drop;
    }

    public void setDropUnauthorizedLog(int drop) {
        dropUnauthorizedLog = drop;
    }
}
