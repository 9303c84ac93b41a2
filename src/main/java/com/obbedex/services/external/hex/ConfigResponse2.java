/*
 * A response whose data object holds one integer, ttl, bound by its JsonField key.
 */
package com.obbedex.services.external.hex;

public class ConfigResponse2 extends BaseResponse {

    @JsonField("data")
    @SerializeOption
    public DataInfo data;

    public static class DataInfo {
        @JsonField("ttl")
        @SerializeOption
        public int ttl;
    }

}
