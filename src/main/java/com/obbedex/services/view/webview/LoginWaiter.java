/*
 * Turns the asynchronous verify screen into a blocking call. startLoginAndWait posts a runnable to
 * the UI thread that registers a verify listener and starts the activity, then blocks the calling
 * thread on lock until the listener calls notify. It returns the uid on confirm and null on cancel
 * or interrupt. Calling it on the UI thread blocks that thread inside wait().
 */
package com.obbedex.services.view.webview;

import android.app.Activity;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.login.WebVerifyFragment;

public class LoginWaiter {

    private Activity activity;
    private String url;
    private final Object lock = new Object();
    /**
     * Stays null unless onConfirm sets it; it is read and written only while holding lock.
     */
    private String loginResult = null;

    private boolean isRelaunch;

    private LoginWaiter(Activity activity, String url, boolean isRelaunch) {
        this.activity = activity;
        this.url = url;
        this.isRelaunch = isRelaunch;
    }

    private class LoginRunnable implements Runnable {

        @Override
        public void run() {
            MuMuApiImpl.getInstance().getHandler().setVerifyListener(new WebVerifyFragment.VerifyListener() {
                @Override
                public void onConfirm(String uid) {
                    synchronized (lock) {
                        // Set under the lock before notify, so the woken thread sees the uid when
                        // it returns.
                        loginResult = uid;
                        lock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (lock) {
                        // Cancel wakes the waiter without setting a result, so startLoginAndWait
                        // returns null.
                        lock.notify();
                    }
                }
            });

            MultiLaunchActivity.startCancelable(activity,url,isRelaunch);
        }
    }

    private String waitForLogin() {
        activity.runOnUiThread(new LoginRunnable());

        synchronized (lock) {
            try {
                // An interrupt is logged and the current result is returned, which is null unless
                // confirm already ran.
                lock.wait();
            } catch (InterruptedException e) {
                Logger.log(e);
            }

            return loginResult;
        }
    }

    /**
     * Each call builds a new instance with its own lock, so concurrent waits don't share state.
     */
    public static String startLoginAndWait(Activity activity, String url, boolean isRelaunch) {
        return new LoginWaiter(activity,url, isRelaunch).waitForLogin();
    }

}
