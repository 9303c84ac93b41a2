package com.ixvotec.connector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvotec.connector.model.LoginModel;
import com.ixvotec.connector.view.GameDialog;
import com.ixvotec.connector.webview.GameWebView;
import com.ixvotec.connector.webview.SDKFunction;
import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.utils.ConfigINIUtil;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.DialogUtil;
import com.evvanor.utils.ui.FindResHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {

    public GameWebView mWebView;// 游戏显示
    private Activity mActivity;
    private QxSDK manger;
    /**
     * Set only by exitGame, so that onDestroy also ends the process.
     */
    boolean isCloseAPP = false;
    private RelativeLayout rootLayout;
    public Dialog progressDialog;
    private View backgroundView;//启动背景界面
    public boolean isSDKInit = false;
    // 重新登录view
    private View reLoginTouchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        // Crash reporting starts only when BUGLY_APPID is configured. It is set up before the rest
        // of startup so failures there are reported.
        String buglyAppId = ConfigINIUtil.readConfigFromFile(this, "BUGLY_APPID", "");
        if (!TextUtils.isEmpty(buglyAppId)) {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setDeviceID(DeviceUtils.getAndroidId(this));
            strategy.setDeviceModel(DeviceUtils.getPhoneType());
            CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false, strategy);
        }
        // 初始化资源文件
        FindResHelper.init(this);
        //取消标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //取消标题显示
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        String brand = Build.BRAND.toLowerCase();
        String str = Build.MANUFACTURER.toLowerCase();
        LoggerUtil.d("brand " + brand + " manufacturer " + str);

        // Huawei and Xiaomi devices get a smaller flag set that hides only the navigation bar; the
        // status bar is not hidden and the layout is not extended under it.
        if (brand.contains("huawei") || str.contains("huawei")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (brand.contains("xiaomi") || str.contains("xiaomi")) {//小米手机
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            //尝试隐藏导航栏和状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // The views are built before the SDK starts, because onInitSuccess loads the game into
        // mWebView.
        initView();
        manger = QxSDK.getInstance();
        QxInitParams qxInitParams = new QxInitParams();
        //设置竖屏游戏
        qxInitParams.setLandScape(false);
        //游戏初始化
        manger.init(this, qxInitParams, sdkCallBack);
    }

    private void initView() {
        // A full-screen overlay shown after a failed login. A tap retries login and hides the
        // overlay again.
        reLoginTouchView = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        reLoginTouchView.setLayoutParams(layoutParams);
        reLoginTouchView.setVisibility(View.GONE);

        reLoginTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QxSDK.getInstance().login(GameActivity.this);
                reLoginTouchView.setVisibility(View.GONE);
            }
        });

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView = new View(this);
        String background = ManifestUtil.getMetaMsg(this, "backgroundScreen");
        // The drawable is looked up by name from the backgroundScreen meta-data.
        backgroundView.setBackgroundResource(getResources().getIdentifier(background, "drawable", getPackageName()));
        // The progress dialog stays up until the first successful login makes the game view
        // visible.
        progressDialog = GameDialog.showProgress(this, "加载中", false);
        rootLayout.addView(backgroundView, rootLayoutParams);//启动背景页面一直存在
        mWebView = new GameWebView(this);
        rootLayout.addView(mWebView, rootLayoutParams);
        mWebView.setVisibility(View.GONE);//游戏显示层初始隐藏
        setContentView(rootLayout);
        // Added last, so the overlay sits above the background and the game view.
        rootLayout.addView(reLoginTouchView, rootLayoutParams);//显示用户重新登录View
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and ends in an exit prompt. The SDK's own exit view
        // is used when it offers one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (manger.hasExitView()) {
                manger.showExitView(this);
            } else {
                DialogUtil.showExitView(this, new Callback1<Boolean>() {
                    @Override
                    public void onCallBack(Boolean state) {
                        if (state) {
                            // The page is told about the exit before the bridge and the view are
                            // torn down.
                            mWebView.jsBridge.clientToJs("1", "1", "1");
                            exitGame();
                        }
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitGame() {
        progressDialog.dismiss();
        progressDialog.cancel();
        progressDialog = null;
        if (mWebView != null) {
            mWebView.jsBridge = null;
            mWebView.destroy();
            mWebView = null;
        }
        QxSDK.getInstance().onDestroy(this);
        // onDestroy checks this flag to kill the process as well.
        isCloseAPP = true;
        LoggerUtil.d("结束app");
        finishAffinity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QxSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QxSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QxSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QxSDK.getInstance().onResume(this);
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SDK pause is skipped while the activity is finishing.
        if (!isFinishing()) {
            QxSDK.getInstance().onPause(this);
        }
        if (mWebView != null) {
            LoggerUtil.d("mWebView onPause");
            mWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        QxSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QxSDK.getInstance().onDestroy(this);
        if (isCloseAPP) {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QxSDK.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QxSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        QxSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public QxSDK.QxSDKListener sdkCallBack = new QxSDK.QxSDKListener() {
        @Override
        public void onLoginSuccess(QxUser qxUser) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the game and closes the loading dialog only on the first login, or on
                    // the first login after a logout hid the view.
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        mWebView.setVisibility(View.VISIBLE);
                        //登录成功，进入游戏后才消失载入页面
                        progressDialog.dismiss();
                    }

                }
            });

            JSONObject obj = new JSONObject();
            try {
                obj.put("userId", qxUser.userId);
                obj.put("new_sign", qxUser.new_sign);
                obj.put("timestamp", qxUser.timestamp);
                obj.put("guid", qxUser.guid);
                obj.put("platformChanleId", qxUser.platformChanleId);
                // forum is always sent as "0".
                obj.put("forum", "0");
                obj.put("cp_ext", qxUser.cp_ext);
                obj.put("userName", qxUser.userName);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //登录成功，进入游戏后才消失载入页面
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
            mWebView.jsBridge.clientToJs("1", "1", LoginModel.loginData(obj.toString()));

        }

        @Override
        public void onLoginFailed(int i, String s) {
            LoggerUtil.d("正在准备重新登录");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reLoginTouchView.setVisibility(View.VISIBLE);
                    // bringToFront keeps the retry overlay above the game view.
                    reLoginTouchView.bringToFront();
                }
            });
        }

        @Override
        public void onLogout() {
            // The view is hidden so that the next login success shows it again.
            mWebView.setVisibility(View.GONE);
            mWebView.loadGameUrl();
        }

        @Override
        public void onPaySuccess(QxOrder qxOrder) {
            mWebView.jsBridge.clientToJs(SDKFunction.PAY, SDKFunction.PAY, null);
        }

        @Override
        public void onPayFailed(int i, String s) {

        }

        @Override
        public void onInitSuccess() {
            // The game URL is loaded only after the SDK initialises. On failure nothing is loaded,
            // and the background and loading dialog remain.
            isSDKInit = true;
            mWebView.loadGameUrl();
        }

        @Override
        public void onInitFailed(int code, String msg) {
            isSDKInit = false;
        }

        @Override
        public void onExitSuccess() {
            // The path taken when the SDK exit view is confirmed; it mirrors the local exit
            // dialog.
            mWebView.jsBridge.clientToJs("1", "1", "1");
            exitGame();
        }

    };


}
