/*
 * Holds the user/gifts reply as a list of Gift entries that JsonUtils fills from JSON, each with a
 * name, validity times, content, code, expiry flag and instructions, plus a display byte kept only
 * on the client.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Reply of user/gifts: the gift codes the player has received.
 */
public class GiftsResponse extends BaseResponse {

    /**
     * JsonUtils takes the Gift item class from this field's generic type and builds each entry
     * from its JSON object.
     */
    @SerializeOption
    @JsonField("gifts")
    public ArrayList<Gift> gifts;

    /**
     * Never null.
     */
    public ArrayList<Gift> getGiftList() {
        // When the reply had no gifts, each call returns a new empty list, so items added to it
        // are not kept.
        return gifts != null ? gifts : new ArrayList<Gift>();
    }

    public static class Gift {
        @SerializeOption
        @JsonField("name")
        private String name;
        @SerializeOption
        @JsonField("begin_use_time")
        private long beginUseTime;
        @SerializeOption
        @JsonField("expired_time")
        private long expiredTime;
        @SerializeOption
        @JsonField("content")
        private String content;
        @SerializeOption
        @JsonField("sn")
        private String sn;
        @SerializeOption
        @JsonField("is_expired")
        private boolean expired;
        @SerializeOption
        @JsonField("instructions")
        private String instructions;
        /**
         * Display state of the instructions row (0 unmeasured), kept on the client only.
         */
        private transient byte more;

        public String getName() {
            return name;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getContent() {
            return content;
        }

        public String getSn() {
            return sn;
        }

        public boolean isExpired() {
            return expired;
        }

        public String getInstructions() {
            return instructions;
        }

        public byte getMore() {
            return more;
        }

        /**
         * Being transient, this value is skipped by JsonUtils in both directions and is 0 whenever
         * a Gift is newly parsed.
         */
        public void setMore(byte more) {
            this.more = more;
        }
    }
}
