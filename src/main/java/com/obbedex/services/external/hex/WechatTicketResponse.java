/*
 * Response model whose only field is filled from the JSON key ticket, in addition to what
 * BaseResponse holds.
 */
package com.obbedex.services.external.hex;

public class WechatTicketResponse extends BaseResponse {

    @SerializeOption
    @JsonField("ticket")
    public String wechatTicket;
}
