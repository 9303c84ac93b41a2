/*
 * Response body that carries a single ticket string read from JSON.
 */
package com.obbedex.services.external.hex;

public class TicketRequest extends BaseResponse {
    @JsonField("ticket")
    @SerializeOption
    public String ticket;
}
