/*
 * Response model for anti-addiction time data. The JSON "data" object maps to a nested
 * ScreenTimeInfo holding a notice text and a remaining time, and a user token sits beside it with
 * plain accessors.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 防沉迷时间返回数据
 */
public class ScreenTimeResponse extends BaseResponse {
    @SerializeOption
    @JsonField("data")
    private ScreenTimeInfo screenTimeInfo;

    /**
     * Carries no JsonField or SerializeOption annotation, unlike screenTimeInfo, and is filled
     * through setUserToken.
     */
    private String userToken;

    public ScreenTimeInfo getScreenTimeInfo() {
        return screenTimeInfo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setScreenTimeInfo(ScreenTimeInfo screenTimeInfo) {
        this.screenTimeInfo = screenTimeInfo;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static class ScreenTimeInfo implements Serializable {
        @SerializeOption
        @JsonField("notice")
        private String notice;

        /**
         * If the parser never sets this field, it keeps the Java default of 0, which cannot be
         * told apart from a real 0.
         */
        @SerializeOption
        @JsonField("remain_time")
        private int remainTime;

        public String getNotice() {
            return notice;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        @Override
        public String toString() {
            return "ScreenTimeInfo{" +
                    "remainTime=" + remainTime +
                    ", notice='" + notice + '\'' +
                    '}';
        }
    }
}
