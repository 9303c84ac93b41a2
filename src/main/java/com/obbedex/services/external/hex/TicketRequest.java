package com.obbedex.services.external.hex;

/**
 * Serialized request carrying a single ticket string under the JSON key "ticket".
 */
public class TicketRequest extends BaseResponse {
    @JsonName("ticket")
    @SerializeOption
    public String ticket;
}
