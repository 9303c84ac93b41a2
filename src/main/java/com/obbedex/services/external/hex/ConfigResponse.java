/*
 * Response model whose fields bind to the JSON keys named in @JsonField: a config object with
 * feedback and contacts, plus an integer online_interval.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class ConfigResponse extends BaseResponse {

    @SerializeOption
    @JsonField("config")
    public ConfigDetail config;

    @SerializeOption
    @JsonField("online_interval")
    public int onlineInterval;

    /**
     * Both nested classes implement Serializable, so their instances can be written with Java
     * serialization.
     */
    public static class ConfigDetail implements Serializable {
        @SerializeOption
        @JsonField("feedback")
        public ConfigResponse.FeedbackInfo feedback;

        @SerializeOption
        @JsonField("contacts")
        public String contacts;
    }

    public static class FeedbackInfo implements Serializable {
        @SerializeOption
        @JsonField("content")
        public String content;

        @SerializeOption
        @JsonField("type")
        public String type;
    }
}
