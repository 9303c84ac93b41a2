/*
 * Response model whose data object carries a WeChat QR code url and ticket read from the JSON.
 */
package com.obbedex.services.external.hex;

public class WechatQrResponse extends BaseResponse {
    @SerializeOption
    @JsonField("data")
    public QrcodeData data;

    public static class QrcodeData {
        @SerializeOption
        @JsonField("url")
        public String wechatUrl;

        @SerializeOption
        @JsonField("ticket")
        public String wechatTicket;
    }

    /**
     * Both getters return null when the data object is absent instead of throwing.
     */
    public String getQrcodeUrl() {
        if (this.data == null) {
            return null;
        }
        return this.data.wechatUrl;
    }

    public String getWechatTicket() {
        if (this.data == null) {
            return null;
        }
        return this.data.wechatTicket;
    }
}
