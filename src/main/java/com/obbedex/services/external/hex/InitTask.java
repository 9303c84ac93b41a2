/*
 * Handles the privacy-policy lookup made during SDK start-up. A failed request reports init
 * failure to the game. A result either opens the privacy screen or goes straight on to
 * MuMuApiImpl.doInit. The fields carry the init arguments so PrivacyCallback can resume the same
 * init.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuInitCallback;

class InitTask extends ResponseCallback<PrivacyPolicyInfo> {
    final MuMuApiImpl owner;
    final MuMuInitCallback callback;
    final Activity hostActivity;
    final String appId;
    final String appKey;
    final boolean debug;

    InitTask(MuMuApiImpl owner, Activity host, MuMuInitCallback callback, Activity hostActivity, String appId, String appKey, boolean debug) {
        super(host);
        this.owner = owner;
        this.callback = callback;
        this.hostActivity = hostActivity;
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
    }

    @Override
    public void onFailure(int code, String message) {
        // Init stops here, because a failed lookup never reaches doInit.
        callback.onFailed();
    }

    @Override
    public void onData(PrivacyPolicyInfo result) {
        //检测隐私协议是否有更新
        if (result != null
                && result.lastShowTime > 0
                && LoginCache.getLastShowPrivacyDialogTime() < result.lastShowTime) {
            // The dialog is shown only for a newer policy with non-empty content, which is
            // sent to the screen. Without content, init goes on directly.
            if (!TextUtils.isEmpty(result.content)) {
                // Registered before the screen opens, so the user's answer reaches
                // PrivacyCallback.
                MuMuApiImpl.getInstance().getHandler().setPrivacyCallback(new PrivacyCallback(this,result));
                LaunchActivity.startPrivacy(hostActivity, result.content);
                return;
            }
        }
        // Reached on a null result, a zero lastShowTime, empty content, or a time already shown
        // (cached 500, result 500 is not less).
        owner.doInit(hostActivity, appId, appKey, debug, callback);
    }
}
