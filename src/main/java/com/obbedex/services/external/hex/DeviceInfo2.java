/*
 * Holds the device id and key from the device_init reply; JsonUtils fills both fields from the
 * device_id and device_key keys, and the getters return them unchanged.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of device_init: the device id and key the server hands out (kept by UserManager).
 */
public class DeviceInfo2 extends BaseResponse {
    @SerializeOption
    @JsonField("device_id")
    public String deviceId;

    @SerializeOption
    @JsonField("device_key")
    public String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
