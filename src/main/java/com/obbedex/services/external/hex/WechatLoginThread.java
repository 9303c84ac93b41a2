/*
 * Passes an already received reply to a new WechatLoginCallback's handleResponse on its own
 * thread, with the fragment's activity as the callback context.
 */
package com.obbedex.services.external.hex;

class WechatLoginThread extends Thread {
    final BindPhoneFragment2 fragment;
    final String accountName;
    final UserInfo2 envelope;

    WechatLoginThread(BindPhoneFragment2 fragment, String accountName, UserInfo2 envelope) {
        this.fragment = fragment;
        this.accountName = accountName;
        this.envelope = envelope;
    }

    @Override
    public void run() {
        super.run();
        WechatLoginCallback responseCallback = new WechatLoginCallback(this, this.fragment.activity);
        responseCallback.handleResponse(this.envelope);
    }
}
