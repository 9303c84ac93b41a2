/*
 * Plain holder for one shared login record: uid, platform token and mobile number, plus a masked
 * form of the number for display.
 */
package com.obbedex.services.external.hex;

public class ShareLoginInfo {
    private int uid;
    private String platformToken;
    private String mobile;

    public void setGameUserId(String str) {
    }

    public void setUid(int i) {
        this.uid = i;
    }

    public void setPlatformToken(String str) {
        this.platformToken = str;
    }

    public void setMobile(String str) {
        this.mobile = str;
    }

    public void setTimestamp(String str) {
    }

    public int getUid() {
        return this.uid;
    }

    public String getPlatformToken() {
        return this.platformToken;
    }

    public String getMobile() {
        return this.mobile;
    }

    /**
     * Masks only 11-character numbers, keeping the first 3 and last 4, so abcdefghijk becomes
     * abc****hijk. Null or any other length is returned as it is.
     */
    public String getMaskedMobile() {
        try {
            String str = this.mobile;
            if (str != null && str.length() == 11) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.mobile.substring(0, 3));
                sb.append("****");
                sb.append(this.mobile.substring(7));
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return this.mobile;
    }
}
