package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Cookies the server returns for web sessions, each a value and its domain.
 */
public class WebTokenResponse extends BaseResponse {
    @SerializeOption
    @JsonName("cookies")
    public ArrayList<CookieToken> web_tokens;

    public static class CookieToken {
        @SerializeOption
        @JsonName("value")
        public String all;
        @SerializeOption
        @JsonName("domain")
        public String domain;
    }
}
