/*
 * Response body for an update check, mapped from the need_update and update_info JSON fields.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class UpgradeEnvelope extends BaseResponse {
    @SerializeOption
    @JsonField("need_update")
    private boolean needUpdate;

    @SerializeOption
    @JsonField("update_info")
    private UpgradeInfo upgradeInfo;

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public boolean isNeedUpdate() {
        // The server flag alone is not enough: an update is reported only when info is present
        // with a non-empty url and md5 and a non-zero size.
        return needUpdate && (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getUrl()) && !TextUtils
            .isEmpty(upgradeInfo
                .getMd5()) && upgradeInfo
            .getSize() != 0);
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public String toString() {
        return "UpgradeEnvelope{" +
            "needUpdate=" + needUpdate +
            ", upgradeInfo=" + upgradeInfo +
            '}';
    }
}
