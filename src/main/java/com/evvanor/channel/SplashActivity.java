/*
 * Launch screen that runs full-screen, lets the channel SDK show its logo, then asks QxSDK for the
 * user agreement and starts the game's main activity once that callback fires. The main activity's
 * class name comes from ConfigINIUtil. It is loaded by reflection and started with an explicit
 * Intent, after which this screen finishes itself. Control moves only through callbacks: the logo
 * ends, the agreement callback fires, then work hops to the UI thread.
 */
package com.evvanor.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.netease.yofun.external.Api;
import com.evvanor.common.QxSDK;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.callback.Callback1;

/**
 * 游戏启动页
 */
public class SplashActivity extends Activity {
    private Context context;

    private boolean hasCompleteSplash=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before any content view is set, so the title bar is
        // dropped at the very start of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Runnable runs when the channel logo display ends, and only then is the agreement
        // step started.
        Api.getInstance().displayChannelLogo(this, 0, new Runnable() {
            @Override
            public void run() {
                // 渠道闪屏结束后展示用户协议，同意后进入游戏
                QxSDK.getInstance().userAgreement(SplashActivity.this, new Callback1() {
                    @Override
                    public void onCallBack(Object data) {
                        // The agreement callback's thread is not fixed here, so entering the game
                        // is posted to the UI thread; enterGame posts once more itself, which only
                        // queues one extra hop.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterGame();
                            }
                        });
                    }
                });

            }
        });


        context = this;
    }

    private void enterGame() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Class activity = null;
                try {
                    // If the configured name matches no class in the app, the
                    // ClassNotFoundException is only printed, so the splash stays open and the
                    // game never starts.
                    activity = Class.forName(getMainActivityName(SplashActivity.this));
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, activity);
                    startActivity(intent);
                    // finish removes the splash from the back stack, so pressing Back in the game
                    // does not return here.
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取 游戏主类的路径名
     *
     * @param mActivity
     * @return
     */
    public String getMainActivityName(Context mActivity) {
        String gamemain_classpath = ConfigINIUtil.getGameMainClass(mActivity);
        return gamemain_classpath;
    }

    /**
     * Reads the string stored under metaName in the manifest's application meta-data; if the
     * package lookup fails it returns the empty string.
     */
    public String getMeta(Context mActivity, String metaName) {
        // 从 Manifest 的 meta-data 中读取指定配置
        PackageManager pm = mActivity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String statActivityString = bundle.getString(metaName);
            return statActivityString;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        Animation alpha = new AlphaAnimation(1,1);
        alpha.setDuration(1000L);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                hasCompleteSplash =true;
                enterGame();
            }
        });
        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setAnimation(alpha);
    }
}
