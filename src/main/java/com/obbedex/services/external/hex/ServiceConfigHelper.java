/*
 * Fetches configuration for the signed-in user and caches the help contacts, the customer service
 * address and the online time upload interval in LoginCache under the user key. The two getters
 * read those values back. fetchConfig does nothing without a session and ignores failures and
 * empty responses.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

public class ServiceConfigHelper {

    public static String getFooterHelpInfo() {
        // 客　服
        return LoginCache.getFooterHelpInfo(UserManager.getUserKey());
    }

    public static String getCustomerServiceInfo() {
        // 反　馈
        return LoginCache.getCustomerServiceInfo(UserManager.getUserKey());
    }

    public static void fetchConfig(Activity activity, final WorkerThread workerThread) {
        if (UserManager.getInstance().getSession() == null) {
            return;
        }

        SdkApiClient.getInstance().fetchAnnouncements(new ResponseCallback<ConfigResponse>(activity) {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onData(final ConfigResponse data) {
                if (data == null || data.config == null) {
                    return;
                }

                // With a worker thread the cache writes run there; otherwise they run inside the
                // callback.
                if (workerThread != null) {
                    workerThread.post(new Runnable() {
                        @Override
                        public void run() {
                            applyConfig(data);
                        }
                    });
                } else {
                    applyConfig(data);
                }
            }
        });
    }

    private static void applyConfig(ConfigResponse data) {
        if (data == null || data.config == null) {
            return;
        }

        // An exception from any save is logged and skips the saves after it.
        try {
            String userId = UserManager.getUserKey();
            LoginCache.saveFooterHelpInfo(userId, data.config.contacts);
            // A missing feedback block or content falls back to a fixed address.
            LoginCache.saveCustomerServiceInfo(userId, data.config.feedback == null || data.config.feedback.content == null
                              ? "https://qiyukf.com/client?k=YOUR_APP_KEY&wp=1"
                              : data.config.feedback.content);
            LoginCache.saveUploadOnlineTimeInterval(userId, data.onlineInterval);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
