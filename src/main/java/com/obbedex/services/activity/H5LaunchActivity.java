/*
 * Opens a full-screen web page in this activity, either from an explicit URL or from a named
 * action that maps to a URL held in LoginCache. The static starters write launch_type 0 or 3 into
 * the intent, and handleIntent reads it back and swaps in an H5FullWebFragment. It finishes the
 * activity for an empty URL or an unknown type. Web view creation is scheduled through WebViewPool
 * while the activity is created, and action launches also post a refresh of the floating ball's
 * user info.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.external.hex.H5FullWebFragment;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.webview.WebViewPool;

public class H5LaunchActivity extends BaseActivity {
    /**
     * Returns without starting anything when url is null or empty. No cancelable extra is written,
     * so handleIntent falls back to true for it.
     */
    public static void startWithUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, H5LaunchActivity.class);
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startFromActivity(Activity launcher, String action) {
        Intent intent = new Intent(launcher, H5LaunchActivity.class);
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", action);
        launcher.startActivity(intent);
        // Passing 0, 0 suppresses the window transition animation for this launch.
        launcher.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both steps come before super.onCreate, so anything the base class does while creating
        // already sees animatedIn set and the pool creation scheduled with a zero delay.
        animatedIn = true;
        WebViewPool.scheduleCreate(this, 0L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing launch_type reads as 0 and is handled as a URL launch.
        int launchType = intent.getIntExtra("launch_type", 0);
        switch (launchType) {
            case 0: {
                String url = intent.getStringExtra("url");
                boolean cancelable = intent.getBooleanExtra("cancelable", true);
                // An empty URL finishes the activity at once without adding any fragment.
                if (url == null || TextUtils.isEmpty(url)) {
                    finishActivityDirectly();
                    return;
                }
                replaceFragment(H5FullWebFragment.newInstance(url, cancelable));
                break;
            }
            case 3: {
                handleAction(intent);
                break;
            }
            default: {
                finishActivityDirectly();
                break;
            }
        }
    }

    private void handleAction(Intent intent) {
        String action = intent.getStringExtra("launch_action");
        if ("user_center".equals(action)) {
            String url = LoginCache.getEntryUrl();
            replaceFragment(H5FullWebFragment.newInstanceWithUrl(url));
        } else if ("coupon".equals(action)) {
            String url = LoginCache.getCouponUrl();
            replaceFragment(H5FullWebFragment.newInstanceWithUrl(url));
        } else if ("gift".equals(action)) {
            String url = LoginCache.getGiftUrl();
            replaceFragment(H5FullWebFragment.newInstanceWithUrl(url));
        } else if ("wallet".equals(action) || "coin_recharge".equals(action)) {
            String url = LoginCache.getWalletUrl();
            replaceFragment(H5FullWebFragment.newInstanceWithUrl(url));
        }
        // An action outside this chain adds no fragment, yet this user info refresh is still
        // posted.
        postPendingRunnable(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().fetchUserInfo(null);
            }
        });
    }
}
