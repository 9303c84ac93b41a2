/*
 * Serializable base for channel replies: subclasses add their fields beside code, msg and url,
 * which the annotations map to top-level JSON keys. code is an int, so it reads 0 until it is set.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Envelope of every channel API reply: code and msg sit at the top level next to the reply's own
 * fields; url is the verification page sent with code 3001.
 */
public class BaseResponse implements Serializable {

    @SerializeOption
    @JsonField("code")
    public int code;

    @SerializeOption
    @JsonField("msg")
    public String msg;

    @SerializeOption
    @JsonField("url")
    public String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
