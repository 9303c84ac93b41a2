/*
 * Opens a URL in a full-screen H5FullWebFragment pushed onto the account manager's fragment stack.
 * The public entry point always marks the page cancelable.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;

public class WebPageLauncher {

    public static void openPage(String url) {
        openPage(url, true);
    }

    private static void openPage(String url, boolean cancelable) {
        AccountManager accountManager = MuMuApiImpl.getAccountManager();
        // With no top activity the page is not shown; the call only logs a warning and returns.
        if (accountManager.getTopActivity() == null) {
            Logger.warn("LifeViewStack activity is null" + accountManager);
            return;
        }

        Bundle bundle = new Bundle();
        // The URL and cancelable flag travel to the fragment as arguments under the keys "url" and
        // "cancelable".
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        DelegateFragment fragment = new H5FullWebFragment();
        fragment.setArguments(bundle);
        accountManager.pushFragment(fragment);
    }
}
