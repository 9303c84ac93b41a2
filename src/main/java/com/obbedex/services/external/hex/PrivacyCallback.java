/*
 * Receives the user's answer from the privacy screen and reports it to the init callback. Only on
 * acceptance does it store the policy time, so that policy is not shown again, and resume init.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.login.WebVerifyFragment;

class PrivacyCallback implements WebVerifyFragment.VerifyCallback {

    final InitTask initTask;
    final PrivacyPolicyInfo config;

    PrivacyCallback(InitTask doInit, PrivacyPolicyInfo config) {
        this.initTask = doInit;
        this.config = config;
    }

    @Override
    public void onSuccess(String info) {
        initTask.callback.onPrivacyResult(true);
        LoginCache.setLastShowPrivacyDialogTime(config.lastShowTime);
        initTask.owner.doInit(initTask.hostActivity, initTask.appId, initTask.appKey, initTask.debug, initTask.callback);
    }

    @Override
    public void onFailure(String reason) {
        // Declining leaves the stored time unchanged and never runs doInit.
        initTask.callback.onPrivacyResult(false);
    }
}
