/*
 * Response model holding a list of cookies. Each cookie is read into a CookieToken, whose JSON
 * value field lands in the field named all.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class WebTokenResponse extends BaseResponse {
    @SerializeOption
    @JsonField("cookies")
    public ArrayList<CookieToken> web_tokens;

    public static class CookieToken {
        @SerializeOption
        @JsonField("value")
        public String all;
        @SerializeOption
        @JsonField("domain")
        public String domain;
    }
}
