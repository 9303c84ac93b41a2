/*
 * Hosts the SDK's dialog-style pages (login, payment, user center, settings, messages, exit and
 * privacy) in one activity, chosen by a launch_type extra. Static starters build the intent, some
 * through a ResultStarter with request codes 1 to 3. handleIntent sizes the container, picks a
 * fragment and sets resultMode, which decides how the result is reported. A WorkerThread is
 * started in onCreate, exposed to fragments together with the main-thread handler and dialog state
 * through the UiCallback from getCallback, and quit in onDestroy.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.ChangePhoneCaptchaFragment;
import com.obbedex.services.external.hex.FeedbackFragment;
import com.obbedex.services.external.hex.GiftFragment;
import com.obbedex.services.external.hex.GoodsInfoFragment2;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.ModifyPasswordFragment;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.PasswordSettingFragment;
import com.obbedex.services.external.hex.PayChannelUtil;
import com.obbedex.services.external.hex.TitleConfig;
import com.obbedex.services.external.hex.QuitFragment;
import com.obbedex.services.external.hex.ResultStarter;
import com.obbedex.services.external.hex.ServiceConfigHelper;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.ShareLoginStore;
import com.obbedex.services.external.hex.SmsLoginFragment;
import com.obbedex.services.external.hex.StringUtils;
import com.obbedex.services.external.hex.UiCallback;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.UserCenterFragment;
import com.obbedex.services.external.hex.UserCenterFragment2;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.WorkerThread;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.PrivacyDialogFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.webview.WebViewPool;

import java.util.HashMap;

public class LaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. The worker is handed to fetchConfig before it is started, and
        // soft input adjust is switched on here and back off in onDestroy.
        super.onCreate(savedInstanceState);
        ServiceConfigHelper.fetchConfig(this, sdkHelper);
        setSoftInputAdjust(true);
        sdkHelper.start();
    }

    /**
     * Launch type 4 shows the exit dialog; overridePendingTransition(0, 0) suppresses the window
     * animation, as in the other Activity-based starters.
     */
    public static void startExit(Activity caller) {
        Intent intent = new Intent(caller, LaunchActivity.class);
        intent.putExtra("launch_type", 4);
        caller.startActivity(intent);
        caller.overridePendingTransition(0, 0);
    }

    public static void startWithType(Activity caller, int launchType) {
        startWithTypeAndExtras(caller, launchType, null);
    }

    /**
     * Extras from bundle are copied after launch_type, so a bundle holding its own launch_type
     * replaces the one passed in. A null bundle adds nothing.
     */
    public static void startWithTypeAndExtras(Activity caller, int launchType, Bundle bundle) {
        Intent intent = new Intent(caller, LaunchActivity.class);
        intent.putExtra("launch_type", launchType);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        caller.startActivity(intent);
        caller.overridePendingTransition(0, 0);
    }

    public static void startPrivacy(Activity caller, String content) {
        Intent intent = new Intent(caller, LaunchActivity.class);
        intent.putExtra("launch_type", 7);
        intent.putExtra("launch_privacy_content", content);
        caller.startActivity(intent);
        caller.overridePendingTransition(0, 0);
    }

    /**
     * Launch type 2 opens payment. handlePayIntent reads pay_type back with a default of 1 and
     * builds its order from the other extras through TitleConfig.
     */
    public static void startPayment(Activity launcher, String out_trade_no, String product_id, String product_name, String amount, String cp_order_url, String matchData, String server_id, String role_id, int payType) {
        Intent intent = new Intent(launcher, LaunchActivity.class);
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", out_trade_no);
        intent.putExtra("product_id", product_id);
        intent.putExtra("product_name", product_name);
        intent.putExtra("price", amount);
        intent.putExtra("callback_url", cp_order_url);
        intent.putExtra("custom_data", matchData);
        intent.putExtra("server_id", server_id);
        intent.putExtra("role_id", role_id);
        intent.putExtra("pay_type", payType);
        launcher.startActivity(intent);
        launcher.overridePendingTransition(0, 0);
    }

    /**
     * A null starter is only logged. Otherwise launch type 6 is started for result with request
     * code 3.
     */
    public static void startMessage(ResultStarter starter, Context context) {
        if (starter == null) {
            Logger.warn("launchMessage fail,launcher is null");
            return;
        }
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("launch_type", 6);
        starter.startForResult(intent, 3);
    }

    /**
     * Writes the same keys as startPayment and starts for result with request code 1. requestGoods
     * is stored under pay_coin, payCoin under free_coin and mCustomOrderId under
     * custom_recharge_amount. coin_balance and custom_recharge_amount are left out entirely when
     * null or empty.
     */
    public static void startPaymentWithLauncher(ResultStarter starter, Context context, String out_trade_no, String product_id, String product_name, String amount, String cp_order_url, String custom_data, String server_id, String role_id, int payType, int requestGoods, int payCoin, String coinBalance, String mCustomOrderId, Bundle mCustomData) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", out_trade_no);
        intent.putExtra("product_id", product_id);
        intent.putExtra("product_name", product_name);
        intent.putExtra("price", amount);
        intent.putExtra("callback_url", cp_order_url);
        intent.putExtra("custom_data", custom_data);
        intent.putExtra("server_id", server_id);
        intent.putExtra("role_id", role_id);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", requestGoods);
        intent.putExtra("free_coin", payCoin);
        intent.putExtra("custom_other_data", mCustomData);
        if (!TextUtils.isEmpty(coinBalance)) {
            intent.putExtra("coin_balance", coinBalance);
        }
        if (!TextUtils.isEmpty(mCustomOrderId)) {
            intent.putExtra("custom_recharge_amount", mCustomOrderId);
        }
        starter.startForResult(intent, 1);
    }

    private void handlePayIntent(Intent intent) {
        // The payment page uses the user-center dialog width, with the second size taken from the
        // alert width dimension.
        this.setContainerSize(this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_width), this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_alert_width));
        orderInfo = new TitleConfig(intent);
        // Only a customData of exactly "from_web" counts as a web order; it reports in TYPE_NORMAL
        // mode, and any other order uses mode 0.
        boolean isWeb = "from_web".equals(orderInfo.getOrderInfo().customData);
        if (isWeb) {
            resultMode = BaseActivity.TYPE_NORMAL;
        } else {
            resultMode = 0;
        }
        int pay_type = intent.getIntExtra("pay_type", 1);
        // An invalid order skips the login checks and is reported as CANCELED at the end.
        if (orderInfo.isOrderValid()) {
            LoginResult loginResult = UserManager.getInstance().getLoginResult();
            // The user must be logged in, and uid, token, openId, and for a game's order serverId
            // and roleId (a web page's order has none), must all be non-empty. If any check fails,
            // the payment is cancelled.
            if (loginResult == null || !orderInfo.getCurrentUser().isLogin() || UserManager.getInstance().getUid() == 0 || StringUtils.isAnyEmpty(UserManager.getInstance().getToken(), loginResult.openId)
                    || !isWeb && StringUtils.isAnyEmpty(orderInfo.getOrderInfo().serverId, orderInfo.getOrderInfo().roleId)) {
                // On a failed check, onLogout(205) is handed to postPendingRunnable and the
                // payment is reported as CANCELED. The return keeps the goods page from opening.
                postPendingRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MuMuApiImpl.getInstance().getHandler().onLogout(205);
                    }
                });
                reportAndFinish(PayChannelUtil.PayResult.CANCELED);
                return;
            }

            // 获取商品信息
            replaceFragment(GoodsInfoFragment2.newInstance(String.valueOf(UserManager.getInstance().getUid()), orderInfo.getOrderInfo().productName, orderInfo.getOrderInfo().price, pay_type));
            return;
        }
        reportAndFinish(PayChannelUtil.PayResult.CANCELED);
    }

    /**
     * A null starter is only logged. Launch type 5 opens settings for result with request code 2,
     * and any exception while starting is logged rather than thrown.
     */
    public static void startSetting(ResultStarter starter, Context context) {
        if (starter == null) {
            Logger.warn("launchSetting fail,fragment is null");
            return;
        }
        try {
            Intent intent = new Intent(context, LaunchActivity.class);
            intent.putExtra("launch_type", 5);
            starter.startForResult(intent, 2);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showPrivacy(Intent intent) {
        String content = intent.getStringExtra("launch_privacy_content");
        // In portrait the dialog is sized from the display; a 1080 x 2340 screen gives 918 x 1544
        // pixels (1080 * 0.85 and 2340 * 0.66, truncated). Landscape uses fixed dimension
        // resources.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            int width = (int) (wm.getDefaultDisplay().getWidth() * 0.85f);
            int height = (int) (wm.getDefaultDisplay().getHeight() * 0.66f);
            setContainerSize(width, height);
        } else {
            int width = getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_privacy_dialog_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_privacy_dialog_height);
            setContainerSize(width, height);
        }
        // The privacy text reaches the fragment only through the privacy_content argument, and a
        // missing extra passes null.
        Fragment mRegister = PrivacyDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("privacy_content", content);
        mRegister.setArguments(args);
        // The privacy dialog reports in TYPE_THIRD mode, like the web-started message page.
        resultMode = BaseActivity.TYPE_THIRD;
        replaceFragment(mRegister);
        //埋点信息上报
        HashMap<String, Object> params = new HashMap<>();
        params.put("privacy_dialog_event", 1);
        AnalyticsEvents.reportEvent("privacy_dialog_event", params);
    }

    private void showUserCenter(Intent intent) {
        this.setContainerSize(this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_width_new), this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_height_new));
        // Each known launch_action maps to one page. wallet and coin_recharge share WalletFragment
        // and pass the action through, while coupon tracks the bubble click and then opens
        // WalletFragment with "coupon".
        String openPage = intent.getStringExtra("launch_action");
        BaseFragment fragment;
        if ("user_center".equals(openPage)) {
            fragment = UserCenterFragment2.newInstance();
        } else if ("set_psw".equals(openPage)) {
            fragment = PasswordSettingFragment.newInstance();
        } else if ("change_psw".equals(openPage)) {
            fragment = ModifyPasswordFragment.newInstance();
        } else if ("change_mobile".equals(openPage)) {
            fragment = ChangePhoneCaptchaFragment.newInstance();
        } else if ("feedback".equals(openPage)) {
            fragment = FeedbackFragment.newInstance();
        } else if ("my_message".equals(openPage)) {
            fragment = MessageFragment.newInstance();
        } else if ("coupon".equals(openPage)) {
            // 点击气泡入口上报
            AnalyticsEvents.trackEvent("usercenter_bubble");
            fragment = WalletFragment.newInstance("coupon");
        } else if ("gift".equals(openPage)) {
            fragment = GiftFragment.newInstance();
        } else if ("wallet".equals(openPage) || "coin_recharge".equals(openPage)) {
            fragment = WalletFragment.newInstance(openPage);
        } else {
            fragment = null;
        }
        // An unknown or missing action leaves fragment null, so nothing is replaced, but the user
        // info refresh below is still posted.
        if (fragment != null) {
            replaceFragment(fragment);
        }
        postPendingRunnable(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().fetchUserInfo(null);
            }
        });
    }

    /**
     * Gives fragments the UiCallback that shares this activity's visibility flag, dialog status,
     * worker handler and main handler.
     */
    public UiCallback getCallback() {
        return callbackListener;
    }

    private void loginWithToken() {
        // The login dialog is 640 x 420 before UiScale.scaleDimen, using the scale refreshed at
        // the start of handleIntent.
        applyContainerSize(UiScale.scaleDimen(640), UiScale.scaleDimen(420), true);
        // Registration happens only when the handler reports no login callback.
        if (MuMuApi.getInstance().getHandler().getLoginCallback() == null) {
            MuMuApi.getInstance().registerLoginCallback();
        }
        // Token login is tried only when the user is logged in and the stored info has a non-empty
        // token and reports isLogin. Every other case falls through to showDefault.
        if (UserManager.getInstance().isLoggedIn()) {
            LoginResult info = UserManager.getInstance().getLoginInfo();
            if (info != null && !TextUtils.isEmpty(info.getToken()) && info.isLogin()) {
                final LoadingDialog loading = LoadingDialog.createWithText(this, getString(R.string.mumu_sdk_login_loading));
                // Each outcome dismisses the loading dialog first. Success passes the info to
                // onLoginSuccess, while cancel and failure both fall back to the default login
                // page.
                LoginFlow.loginWithPlatformToken(this, info.getToken(), new LoginFlow.LoginResultCallback() {
                    @Override
                    public void onLoginSuccess(MuMuLoginInfo loginInfo) {
                        loading.dismiss();
                        LaunchActivity.this.onLoginSuccess(loginInfo);
                    }

                    @Override
                    public void onLoginCancel(String message) {
                        loading.dismiss();
                        LaunchActivity.this.showDefault();
                    }

                    @Override
                    public void onLoginFailure(String message) {
                        loading.dismiss();
                        LaunchActivity.this.showDefault();
                    }
                });
                return;
            }
        }
        showDefault();
    }

    private void showMessage() {
        this.setContainerSize(this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_width_new), this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_height_new));
        Fragment fragment = MessageFragment.newInstance();
        Bundle args = new Bundle();
        // The message page gets from = 1, and the activity reports in TYPE_THIRD mode.
        args.putInt("from", 1);
        fragment.setArguments(args);
        resultMode = BaseActivity.TYPE_THIRD;
        replaceFragment(fragment);
    }

    /**
     * The exit dialog leaves resultMode unchanged.
     */
    private void showExit() {
        this.setContainerSize(this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_exit_dialog_width), this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_exit_dialog_height));
        QuitFragment mRegister = QuitFragment.newInstance();
        replaceFragment(mRegister);
    }

    private void showSettings() {
        this.setContainerSize(this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_width_new), this.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_height_new));
        Fragment fragment = UserCenterFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("from", 1);
        fragment.setArguments(args);
        // Settings open UserCenterFragment with from = 1 and report in TYPE_SECOND mode, unlike
        // the TYPE_THIRD used for messages and privacy.
        resultMode = BaseActivity.TYPE_SECOND;
        replaceFragment(fragment);
    }

    private void showDefault() {
        // The share login page is shown when ShareLoginStore holds any entry, otherwise SMS login.
        // Both receive the launching intent's extras as arguments.
        boolean shareLogin = ShareLoginStore.instance.hasAny();
        animateContent(true, 300);
        Bundle args;
        Fragment fragment;
        if (shareLogin) {
            fragment = new ShareLoginFragment();
            args = getIntent().getExtras();
            // Only the share login path swaps null extras for an empty Bundle, because it writes
            // fromKey = 0 into them. The SMS path passes the extras as they are, null included.
            if (args == null) {
                args = new Bundle();
            }
            args.putInt(BaseFragment.fromKey, 0);
            fragment.setArguments(args);
        } else {
            fragment = new SmsLoginFragment();
            args = getIntent().getExtras();
            fragment.setArguments(args);
        }
        replaceFragment(fragment);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The scale is refreshed before dispatch, so every branch, including the scaled login
        // dialog, sizes itself with the current value.
        UiScale.updateScale(this);
        // A missing launch_type reads as -1 and finishes through the default branch; types 1 to 7
        // each map to one page.
        int launchType = intent.getIntExtra("launch_type", -1);
        switch (launchType) {
            case 2: {
                handlePayIntent(intent);
                break;
            }
            case 1: {
                loginWithToken();
                break;
            }
            case 6: {
                showMessage();
                break;
            }
            case 5: {
                showSettings();
                break;
            }
            case 4: {
                showExit();
                break;
            }
            case 3: {
                showUserCenter(intent);
                break;
            }
            case 7: {
                showPrivacy(intent);
                break;
            }
            default: {
                finishActivityDirectly();
                break;
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under low memory the pooled web views are released through WebViewPool.destroy.
        WebViewPool.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("LaunchActivity onDestroy");
        setSoftInputAdjust(false);
        // Quitting the worker and clearing every pending callback and message on the main handler
        // (null token) are wrapped, so a failure is only printed.
        try {
            sdkHelper.quit();
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler on the main looper, returned by getUiHandler; onDestroy clears all its callbacks and
     * messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with fragments through getCallback. setStatus/getStatus and setVisible/isVisible
     * write and read the dialogState and isRunning fields below, and getHandler returns the
     * worker's handler.
     */
    private final UiCallback callbackListener = new UiCallback() {

        @Override
        public void setStatus(int status) {
            dialogState = status;
        }

        @Override
        public void setVisible(boolean visible) {
            isRunning = visible;
        }

        @Override
        public boolean isVisible() {
            return isRunning;
        }

        @Override
        public Handler getHandler() {
            return sdkHelper.getHandler();
        }


        @Override
        public int getStatus() {
            return dialogState;
        }


        @Override
        public Handler getUiHandler() {
            return mainHandler;
        }

        @Override
        public void onDismiss() {
            // Dismissal counts as a cancelled login: onLoginCancel gets the login-cancel string,
            // then the activity finishes, and any exception is logged.
            try {
                LaunchActivity.this.onLoginCancel(LaunchActivity.this.getString(R.string.mumu_sdk_login_cancel));
                LaunchActivity.this.finish();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };
    /**
     * Started in onCreate and quit in onDestroy; the callback's getHandler returns its handler.
     */
    private final WorkerThread sdkHelper = new WorkerThread();
    /**
     * Visibility flag written through setVisible; false until that is called.
     */
    private boolean isRunning = false;
    /**
     * Dialog status written by setStatus, starting at 0.
     */
    private int dialogState = 0;

}
