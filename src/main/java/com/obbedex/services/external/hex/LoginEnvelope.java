/*
 * Data models for a login response, filled from the JSON keys named in each @JsonField annotation.
 * The outer envelope holds account tokens, user ids and account-state flags, and the nested
 * LoginTokenInfo holds a smaller token set. Both can carry a WebUrlMap, whose non-empty fields
 * LoginCache.saveEntryUrl copies into preferences.
 */
package com.obbedex.services.external.hex;

/**
 * 封装登录信息
 */
public class LoginEnvelope extends BaseResponse {

    /**
     * A subset of the envelope's token fields. cancelable starts as true, and web_url_map fills
     * webUrlMapEnvelope.
     */
    public static class LoginTokenInfo extends BaseResponse {
        @SerializeOption
        @JsonField("game_user_token")
        public String gameToken;
        @SerializeOption
        @JsonField("game_user_id")
        public String gameUid;
        @SerializeOption
        @JsonField("matrix_token")
        public String matrixToken;
        @SerializeOption
        @JsonField("ticket")
        public String ticket;
        @SerializeOption
        @JsonField("cancelable")
        public boolean cancelable = true;
        @SerializeOption
        @JsonField("web_url_map")
        public WebUrlMap webUrlMapEnvelope;
    }

    /**
     * Web page addresses keyed by the JSON names wallet, vip, coupon, gift and entry. Any field
     * may be null or empty, and LoginCache skips those rather than overwrite a stored URL.
     */
    public static class WebUrlMap extends BaseResponse {
        /**
         * 钱包
         */
        @SerializeOption
        @JsonField("wallet")
        public String walletUrl;
        /**
         * 会员
         */
        @SerializeOption
        @JsonField("vip")
        public String vipUrl;
        /**
         * 优惠券列表
         */
        @SerializeOption
        @JsonField("coupon")
        public String couponUrl;
        /**
         * 赠金（安全中心-我的赠金）
         */
        @SerializeOption
        @JsonField("gift")
        public String giftUrl;
        @SerializeOption
        @JsonField("entry")
        public String entryUrl;
    }

    @SerializeOption
    @JsonField("matrix_token")
    public String matrixToken;
    /**
     * user_id maps to an int here, while game_user_id maps to a String.
     */
    @SerializeOption
    @JsonField("user_id")
    public int uid;
    @SerializeOption
    @JsonField("user_token")
    public String userToken;
    @SerializeOption
    @JsonField("game_user_token")
    public String gameToken;
    @SerializeOption
    @JsonField("game_user_id")
    public String gameUid;
    @SerializeOption
    @JsonField("cancelable")
    public boolean cancelable = true;
    @SerializeOption
    @JsonField("pa_token")
    public String platformToken;
    /**
     * These account flags start as false, and cancelable starts as true, before any field is
     * filled.
     */
    @SerializeOption
    @JsonField("is_bind_mobile")
    public boolean bindMobile = false;
    @SerializeOption
    @JsonField("is_set_psw")
    public boolean setPsw = false;
    @SerializeOption
    @JsonField("is_register")
    public boolean register = false;
    @SerializeOption
    @JsonField("web_url_map")
    public WebUrlMap webUrlMapEnvelope;
    @SerializeOption
    @JsonField("nickname")
    public String nickName;
    @SerializeOption
    @JsonField("is_bind_weixin")
    public boolean isBindWechat = false;
    @SerializeOption
    @JsonField("ticket")
    public String ticket;
}
