/*
 * Serializable upgrade descriptor mapped from JSON: download url, md5, size, tips and a version
 * name and code, combined into one display string for getVersion and toString.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    @SerializeOption
    @JsonField("md5")
    private String md5;

    @SerializeOption
    @JsonField("size")
    private long size;

    @SerializeOption
    @JsonField("tips")
    private String tips;

    @SerializeOption
    @JsonField("url")
    private String url;

    @SerializeOption
    @JsonField("version_code")
    private long versionCode;

    @SerializeOption
    @JsonField("version_name")
    private String versionName;

    public String getMd5() {
        return this.md5;
    }

    public long getSize() {
        return this.size;
    }

    public String getTips() {
        return this.tips;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        // Returns "" when versionName is null or versionCode is 0, else name and code together,
        // e.g. "1.2" and 12 give "1.2(12)".
        return (this.versionName == null || this.versionCode == 0) ? "" : this.versionName + "(" + this.versionCode + ")";
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Uses getVersion, so a missing version name or code prints as version=''.
        return "UpgradeInfo{url='" + this.url + "', md5='" + this.md5 + "', tips='" + this.tips + "', version='" + getVersion() + "', size=" + this.size + "}";
    }
}
