package com.obbedex.services.external.hex;

/**
 * The server response fields are bound through the SerializedKey names.
 */
public class VersionInfo extends BaseResponse {
    @SerializeOption
    @SerializedKey("from")
    public int from;
    @SerializeOption
    @SerializedKey("version")
    public String version;
}
