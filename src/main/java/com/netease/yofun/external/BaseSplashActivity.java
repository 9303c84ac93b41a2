/*
 * A base Activity that shows the splash layout and registers a callback with the shared Api, then
 * asks the hub to start the splash. When the hub reports onSplash, the subclass hook runs and the
 * activity finishes itself. The callback is registered in onCreate before splashCreate and
 * unregistered in onDestroy.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.splash.SplashCallback;

/**
 * 仅用于Activity中显示LOGO的基类
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseSplashActivity extends Activity {
    private HubAction mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime. getIdentifier returns 0 when no layout with
        // that name exists in the package.
        setContentView(getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName()));
        mAction = new SplashCallback() {
            @Override
            public void onQuit(boolean confirmed) {
                // onQuit is only passed on when the player confirmed the quit.
                if (confirmed) {
                    BaseSplashActivity.this.onQuit();
                }
            }

            @Override
            public void onSplash() {
                // The subclass hook runs before finish(), while this activity is still alive, so
                // it can start the next screen.
                BaseSplashActivity.this.onSplashEnd();
                BaseSplashActivity.this.finish();
            }
        };
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed so the hub no longer calls into a destroyed activity. The null
        // check skips unregistering if onCreate never assigned it.
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
    }

    /**
     * 收到HubAction.onQuit(true)时调用
     */
    public abstract void onQuit();

    /**
     * splash结束后调用，随后该Activity会被关闭
     */
    public abstract void onSplashEnd();
}
