/*
 * Verification response carrying a ticket, the error count and the remaining attempts from JSON.
 */
package com.obbedex.services.external.hex;

public class VerifyResponse extends BaseResponse {

    @SerializeOption
    @JsonField("ticket")
    public String ticket; // 校验凭证ticket

    @SerializeOption
    @JsonField("error_count")
    public int errorCount; // 失败次数

    @SerializeOption
    @JsonField("remain_chance")
    public int remainChance; // 剩余次数

}
