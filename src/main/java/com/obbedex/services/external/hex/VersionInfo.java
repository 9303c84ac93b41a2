package com.obbedex.services.external.hex;

/**
 * The server response fields are bound through the JsonField names.
 */
public class VersionInfo extends BaseResponse {
    @SerializeOption
    @JsonField("from")
    public int from;
    @SerializeOption
    @JsonField("version")
    public String version;
}
