/*
 * Shows a WeChat QR code and drives the login that follows it. start records the presenter, bind
 * flag and source, then either reuses a stored ticket or asks the presenter for a new code. The
 * presenter answers through onQrcodeResult, which stores the ticket, loads the image and then
 * requests the ticket login. Each login outcome returns through onLoginResult, which may repeat
 * the request, show failure, route to phone binding or finish the login. The wechatTicket field is
 * the shared state: it is set from each QR response, cleared on the failure paths, and read by
 * start to decide whether a new code is needed.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginBasePresenter;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.WechatQrResponse;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtils;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

// 微信登录布局
public class MuMuWechatLoginLayout extends RelativeLayout {
    // 提示性文字
    private TextView tipView = null;
    // 二维码
    private ImageView qrcodeView = null;
    // 结果：成功，失败，过期
    private ImageView resultView = null;
    // 刷新二维码
    private MuMuSdkStrokeView refreshView = null;
    // 加载中
    private LoadingView loadingView = null;

    /**
     * Presenter asked for new codes through onPageReady and for ticket login through
     * loginWithWechatTicket; it is set by start or setLoginPageView and null-checked at every use.
     */
    private LoginBasePresenter loginPage = null;

    // 微信登录票据
    private String wechatTicket = null;
    /**
     * Set by start and cleared by deactivate. notifyLoginPage calls the presenter only while this
     * is true, so an image load or login result arriving after deactivate sends no further
     * request.
     */
    private boolean loginPageActive = false;
    private boolean shouldBind = false;
    /**
     * Replaced by each start and written under both source keys of the bind-phone fragment
     * arguments.
     */
    private int loginSource = 3;

    public MuMuWechatLoginLayout(Context context) {
        super(context);
        initView();
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void inflateView(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mumu_sdk_wechat_login, this, true);
        if (view == null) {
            return;
        }
        tipView = view.findViewById(R.id.mumu_sdk_wechat_login_tip);
        qrcodeView = view.findViewById(R.id.mumu_sdk_wechat_qrcode_view);
        resultView = view.findViewById(R.id.mumu_sdk_wechat_result_view);
        refreshView = view.findViewById(R.id.mumu_sdk_wechat_refresh_view);
        loadingView = view.findViewById(R.id.mumu_sdk_wechat_loading_layout);
        layoutViews();
        if (refreshView != null) {
            // A tap on refresh clears the result views and asks the presenter for a fresh code,
            // and also reports a status text to it.
            ViewUtils.setClickListener(refreshView, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    getWechatQrcodeToLogin();
                    if (loginPage != null) {
                        loginPage.showStatusText("刷新二维码");
                    }
                }
            });
        }
    }

    private void showQrcode(WechatQrResponse resp) {
        hideAll();
        if (resp == null) {
            return;
        }
        // The ticket is stored before the image loads, so a later start can reuse it.
        // showQrcodeError clears it again if loading fails, and it is kept without any login
        // request when qrcodeView is missing.
        wechatTicket = resp.getWechatTicket();
        Context context = getContext();
        if (context == null) {
            return;
        }
        String qrUrl = resp.getQrcodeUrl();
        if (qrcodeView != null) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.load(qrUrl, new ImageLoader.LoadCallback() {
                // 加载微信二维码图片失败
                @Override
                public void onLoadFailed() {
                    // Image load failed!
                    String resultMsg = "加载二维码图片链接失败";
                    showQrcodeError(resultMsg);
                }

                // 加载微信二维码图片成功
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Image load success!
                    qrcodeView.setImageBitmap(bitmap);
                    // The ticket is sent for login only after the image is shown, and only if the
                    // page is still active.
                    notifyLoginPage();
                    // 通知埋点，获取二维码成功
                    EventTracker.trackWechatCodeObtained(true, "");
                }
            });
        }
    }

    /**
     * Reached for code 3002 after showSuccess has already run. The entry URL is cached and the
     * bind-phone fragment receives the ticket and uid. The fragment is shown only when the
     * presenter and its activity exist, while the analytics login with the uid runs regardless.
     */
    private void handleWechatBind(UserInfo2 info) {
        AnalyticsEvents.trackEvent("login_wechat_to_bind_mobile");
        LoginCache.saveEntryUrl(info);
        showSuccess();
        String ticket = info.ticket;
        int userId = info.uid;
        Bundle args = new Bundle();
        args.putInt(LoginBasePresenter.fromKey2, loginSource);
        args.putInt(LoginBasePresenter.loginFromKey, loginSource);
        args.putString("ticket", ticket);
        args.putInt("user_id", userId);
        Fragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        if (loginPage != null) {
            BaseActivity activity = loginPage.activity;
            if (activity != null) {
                activity.showFragment(fragment);
            }
        }
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(info.uid));
    }

    /**
     * Unlike setUIByQueryFailed, this does not hide the result and refresh views first. It drops
     * the ticket and spinner, shows a blank result image with the refresh control, records the
     * failure and toasts the message.
     */
    private void showQrcodeError(String resultMsg) {
        wechatTicket = null;
        hideLoading();
        if (resultView != null) {
            ViewUtils.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        ViewUtils.setViewVisibility(refreshView, View.VISIBLE);
        // 通知埋点，获取二维码失败
        EventTracker.trackWechatCodeObtained(false, resultMsg);
        ToastUtils.showPlainMessage(resultMsg);
    }

    /**
     * Sizes come from UiScale. The QR and result images are 132 square with a 28 top margin, the
     * result image is padded 32 on each side, and the tip and refresh views get top margins of 44
     * and 59.
     */
    private void layoutViews() {
        // Get values for layout
        int spaceH = UiScale.scaleDimen(8);
        int tipViewH = UiScale.scaleDimen(24);
        int refreshViewH = UiScale.scaleDimen(26);
        int marginT0 = UiScale.scaleDimen(28);
        int paddingT1 = UiScale.scaleDimen(32);
        int marginT2 = UiScale.scaleDimen(44);
        int marginT3 = UiScale.scaleDimen(59);
        int length = UiScale.scaleDimen(132);
        // Layout views
        ViewGroup.LayoutParams params = null;
        ViewGroup.MarginLayoutParams marginParams = null;
        if (tipView != null) {
            params = tipView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin = marginT2;
                tipView.setLayoutParams(params);
            }
            tipView.setMinHeight(tipViewH);
            UiScale.setScaledTextSize(tipView, 16);
        }
        if (qrcodeView != null) {
            params = ViewUtils.resizeView(qrcodeView, length, length);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin = marginT0;
                qrcodeView.setLayoutParams(params);
            }
        }
        if (resultView != null) {
            params = ViewUtils.resizeView(resultView, length, length);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin = marginT0;
                resultView.setLayoutParams(params);
            }
            resultView.setPadding(paddingT1, paddingT1, paddingT1, paddingT1);
        }
        if (refreshView != null) {
            params = refreshView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin = marginT3;
                refreshView.setLayoutParams(params);
            }
            refreshView.setMinWidth(length);
            refreshView.setMinHeight(refreshViewH);
            refreshView.setCompoundDrawablePadding(spaceH);
            Resources res = getResources();
            if (res != null) {
                Drawable icon = ResourcesCompat.getDrawable(res, R.drawable.mumu_sdk_wechat_qrcode_refresh2, null);
                if (icon != null) {
                    // setCompoundDrawables draws nothing without bounds, so the icon is given a 32
                    // by 32 scaled box and placed below the refresh text.
                    icon.setBounds(0, 0, paddingT1, paddingT1);
                    refreshView.setCompoundDrawables(null, null, null, icon);
                }
            }
            UiScale.setScaledTextSize(refreshView, 18);
        }
    }

    /**
     * A null or empty message becomes the generic login-failed string; for example, an empty
     * server message with a context shows that string. Without a context, an empty message turns
     * into null before the toast.
     */
    private void onQueryFailed(String resultMsg) {
        wechatTicket = null;
        Context context = getContext();
        if (resultMsg == null || resultMsg.isEmpty()) {
            if (context != null) {
                resultMsg = context.getString(R.string.mumu_sdk_login_failed);
            } else {
                resultMsg = null;
            }
        }
        setUIByQueryFailed(resultMsg);
    }

    private void initView() {
        try {
            inflateView(getContext());
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    private void hideLoading() {
        ViewUtils.setViewVisibility(loadingView, View.GONE);
    }

    /**
     * Leaves the QR image and the ticket untouched; only the spinner, result and refresh views are
     * hidden and the result image cleared.
     */
    private void hideAll() {
        hideLoading();
        ViewUtils.setViewVisibility(resultView, View.GONE);
        ViewUtils.setViewVisibility(refreshView, View.GONE);
        if (resultView != null) {
            resultView.setImageDrawable(null);
        }
    }

    private void showSuccess() {
        hideAll();
        if (resultView != null) {
            ViewUtils.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_success);
        }
    }

    private void notifyLoginPage() {
        if (loginPageActive && loginPage != null) {
            loginPage.loginWithWechatTicket(wechatTicket, shouldBind);
        }
    }

    /**
     * The new code arrives later through onQrcodeResult; this method only clears the result views
     * and notifies the presenter.
     */
    private void getWechatQrcodeToLogin() {
        hideAll();
        if (loginPage != null) {
            loginPage.onPageReady();
        }
    }

    private void setUIByQueryFailed(String resultMsg) {
        wechatTicket = null;
        hideAll();
        if (resultView != null) {
            ViewUtils.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        ViewUtils.setViewVisibility(refreshView, View.VISIBLE);
        ToastUtils.showPlainMessage(resultMsg);
    }

    private void setUIByQueryOverdue(String resultMsg) {
        hideLoading();
        if (resultView != null) {
            ViewUtils.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        ViewUtils.setViewVisibility(refreshView, View.VISIBLE);
        ToastUtils.showPlainMessage(resultMsg);
    }

    public void deactivate() {
        loginPageActive = false;
    }

    public void start(LoginBasePresenter loginPage, boolean shouldBind, int loginSource) {
        loginPageActive = true;
        this.loginPage = loginPage;
        this.shouldBind = shouldBind;
        this.loginSource = loginSource;
        // A ticket kept from an earlier start skips fetching a new code and goes straight to the
        // ticket login; failure paths clear it, so the next start after a failure fetches again.
        String ticket = wechatTicket;
        hideAll();
        // 二维码存在，使用缓存
        if (ticket != null && !ticket.isEmpty()) {
            notifyLoginPage();
        } else {
            getWechatQrcodeToLogin();
        }
    }

    public void onQrcodeResult(WechatQrResponse data, String errorMessage) {
        // A response counts as valid only when its data field is set; otherwise the caller's error
        // message is shown and the ticket is dropped.
        if (data == null || data.data == null) {
            showQrcodeError(errorMessage);
        } else {
            showQrcode(data);
        }
    }

    /**
     * With no user info, the ticket is dropped, the failure UI is shown and the status is reported
     * to the presenter. Code 1302 repeats the ticket login through notifyLoginPage and leaves the
     * screen as it is. Any other code shows success; 3002 then goes to phone binding, and the rest
     * finish the login through LoginFlow and report the popup flag.
     */
    public void onLoginResult(UserInfo2 info, int statusCode, String message, boolean shouldPopup) {
        if (info == null) {
            onQueryFailed(message);
            if (loginPage != null) {
                loginPage.reportDelayedStatus(statusCode, message, shouldPopup);
            }
        } else {
            int code = info.code;
            if (1302 == code) {
                notifyLoginPage();
            } else {
                showSuccess();
                AnalyticsEvents.trackEvent("login_wechat_auth_success");
                if (3002 == code) {
                    // 引导用户绑定手机号
                    handleWechatBind(info);
                } else {
                    AnalyticsEvents.trackEvent("login_wechat_success");
                    LoginCache.saveEntryUrl(info);
                    if (loginPage != null) {
                        LoginFlow.finishLogin(loginPage.activity, "", info);
                        loginPage.reportStatusFlag(shouldPopup);
                    }
                }
            }
        }
    }

    /**
     * Sets the presenter without activating the page, so notifyLoginPage stays idle until start.
     */
    public void setLoginPageView(LoginBasePresenter loginPage) {
        this.loginPage = loginPage;
    }
}
