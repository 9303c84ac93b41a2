/*
 * Delayed step of the ticket login. Posted by OtherLoginFragment.loginWithWechatTicket, it sends
 * the ticket to loginWithWeixin, and WechatAuthTask reports the result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

class WechatAuthRunnable implements Runnable {
    final OtherLoginFragment owner;
    final String ticket;
    final boolean shouldBind;

    WechatAuthRunnable(OtherLoginFragment otherTry, String tickets, boolean showOnFailure) {
        this.owner = otherTry;
        this.ticket = tickets;
        this.shouldBind = showOnFailure;
    }

    @Override
    public void run() {
        // The page may have changed during the delay, so the ticket is used only while pageState
        // is still 3.
        if (owner.getPageType() != 3) {
            return;
        }

        FragmentActivity activity = owner.activity != null ? owner.activity : owner.getActivity();
        if (activity == null) {
            return;
        }
        final Activity finalActivity = activity;
        SdkApiClient.getInstance().loginWithWeixin(ticket, new WechatAuthTask(this, finalActivity, finalActivity));
    }
}
