/*
 * Lists stored shared-login accounts and signs in with the one the user picks. loadAccounts reads
 * all entries from ShareLoginStore in a task posted to getUiHandler, then posts to getWorkHandler
 * to fill the adapter, attach the scrollbar and update the empty state. Picking an account stores
 * it in pendingAccount, shows a signing-in tip, waits for a device id, then calls loginByPaToken
 * with the entry's platform token. Success builds a LoginResult, registers it with UserManager and
 * passes it to the activity. Failure shows a dialog; dismissing it drops the entry from the list
 * and opens a login page. Deleting an entry asks for confirmation first. rootView is kept and
 * reattached when the view is created again.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.optimize.view.AccountItemView;
import com.obbedex.services.login.optimize.view.AccountListAdapter;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.webview.LoginWaiter;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class ShareLoginFragment extends LoginBasePresenter implements BackPressListener2 {
    private View rootView = null;
    private MuMuListView listView = null;
    private MuMuVerticalScrollBar scrollBar = null;
    private MuMuSdkLoginOptionTv loginOptionView = null;
    private TextView signingText = null;
    /**
     * The entry being signed in. It is set in selectAccount and cleared on success or after
     * finishAccountSwitch. A failure uses it to know which entry to drop and which login page to
     * open.
     */
    private ShareLoginInfo pendingAccount = null;

    /**
     * Returns null when either argument is null. onCreateView then returns a null view, and
     * rootView stays null, so the next onCreateView tries to inflate again.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup viewParent) {
        if (inflater == null || null == viewParent) {
            return null;
        }
        View view = inflater.inflate(R.layout.mumu_sdk_share_login, viewParent, false);
        TitleBarView2 titleBarView2 = view.findViewById(R.id.mumu_sdk_title_bar_view);
        listView = view.findViewById(R.id.mumu_sdk_share_login_list);
        scrollBar = view.findViewById(R.id.mumu_sdk_share_login_scrollbar);
        loginOptionView = view.findViewById(R.id.mumu_sdk_login_option);
        signingText = view.findViewById(R.id.mumu_sdk_sign_ing);
        // Must run after the four view fields are bound, because it resizes those fields.
        applyLayoutSizes();
        if (titleBarView2 != null) {
            titleBarView2.setCloseClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    try {
                        UiCallback uiCallback = getActivityHost();
                        if (uiCallback != null) {
                            uiCallback.onDismiss();
                            // The label passed to showStatusText names the action that was taken.
                            showStatusText("关闭按钮");
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            // Hiding the close button does not remove every way out: onBackPressed still dismisses
            // through the host callback.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView2.hideCloseButton();
            }
            titleBarView2.setTitle(R.string.mumu_sdk_share_login_title, R.drawable.mumu_sdk_logo2, -1, -1);
        }
        if (listView != null) {
            // Selecting an item starts the sign-in flow; the remove action goes through a
            // confirmation dialog before anything is deleted.
            AccountListAdapter accountListAdapter = new AccountListAdapter(
                scrollBar,
                new AccountItemView.OnSelectListener() {
                    @Override
                    public void onSelect(ShareLoginInfo shareLoginInfo) {
                        selectAccount(shareLoginInfo);
                    }
                }, new AccountItemView.OnRemoveListener() {
                @Override
                public void onRemove(ShareLoginInfo shareLoginInfo) {
                    confirmDeleteAccount(shareLoginInfo);
                }
            }
            );
            listView.setAdapter(accountListAdapter);
        }
        if (loginOptionView != null) {
            loginOptionView.setArrowListener(true, new MuMuSdkLoginOptionTv.OptionClickListener() {
                @Override
                public void onClick() {
                    // A null entry with false always opens a plain SmsLoginFragment with no
                    // prefilled number or user id.
                    showAccountPage((ShareLoginInfo)null, false);
                    showStatusText("登录其他账号");
                }
            });
        }
        return view;
    }
    /**
     * The account removal and re-add run together in one posted task. When no handler exists the
     * account list is not touched, but the order check and the analytics login still run.
     */
    private LoginResult startLogin(Activity activity, UserInfo2 userInfo2, String str) {
        final LoginResult loginResult = buildLoginInfo(userInfo2, str);
        Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().removeAccount(loginResult);
                    UserManager.getInstance().addAccount(loginResult);
                }
            });
        }
        PayManager.getInstance().checkOrder(activity, userInfo2.gameUid, userInfo2.matrixToken);
        // Concatenating with an empty string turns the numeric uid into the string the analytics
        // login expects.
        UniversalSensorsDataAPI.sharedInstance().login(userInfo2.uid + "");
        return loginResult;
    }
    /**
     * The response's platform token is preferred; paToken is used only when that token is null or
     * empty. For example, an empty platformToken with paToken "abc" stores "abc". The mobile is
     * always set to an empty string, and the login flags are all set true.
     */
    private static LoginResult buildLoginInfo(UserInfo2 userInfo, String paToken) {
        LoginResult info = new LoginResult();
        info.setGameToken(userInfo.gameToken);
        info.setGameUid(userInfo.gameUid);
        info.setToken(userInfo.userToken);
        String platformToken = userInfo.platformToken;
        if ((platformToken == null || platformToken.isEmpty())) {
            info.setPlatformToken(paToken);
        } else {
            info.setPlatformToken(platformToken);
        }
        info.setUsername(userInfo.nickName);
        info.setUid(userInfo.uid);
        info.setMobile("");
        info.setRegister(userInfo.register);
        info.setBindMobile(userInfo.bindMobile);
        info.setSetPsw(userInfo.setPsw);
        info.setBindWechat(userInfo.isBindWechat);
        info.setPriorLogin(true);
        info.setLogin(true);
        info.setLastSignInWithPassword(true);
        info.openId = userInfo.matrixToken;
        return info;
    }

    private void requestLogin(ShareLoginInfo info) {
        // Prefers the activity held by the base class and falls back to getActivity; with neither,
        // or a null entry, no request is made.
        Activity activity = this.activity == null ? getActivity() : this.activity;
        if (null == activity || info == null) {
            return;
        }
        final ShareLoginInfo component1 = info;
        final Activity component2 = activity;
        final String component3 = info.getPlatformToken();
        SdkApiClient.getInstance().loginByPaToken(component3, new ResponseCallback<UserInfo2>(activity) {
            @Override
            protected String getVerifyData(UserInfo2 data) {
                String paUrlWithToken = "";
                if (data == null) {
                    return "";
                }
                String ticketUrl = data.getUrl();
                String handleUrl = SdkApiClient.getInstance().ticketUrl(ticketUrl, data.ticket);
                if (null != handleUrl) {
                    paUrlWithToken = handleUrl;
                }
                if (!data.cancelable && !TextUtils.isEmpty(data.userToken)) {
                    startLogin(component2, data, component3);
                }
                paUrlWithToken = LoginWaiter.startLoginAndWait(component2, paUrlWithToken, data.cancelable);
                return paUrlWithToken;
            }

            @Override
            public void onData(UserInfo2 data) {
                // A null body is reported with code -1 and no message. reportFailure then shows
                // the default failure text, as long as a context exists.
                if (data == null) {
                    reportFailure(-1, null, false);
                } else {
                    onLoginSuccess(data, component1);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                reportFailure(code, message, false);
            }
        });
    }
    /**
     * Opens the next login page and tags it with this page's type through fromKey2.
     */
    private void showAccountPage(ShareLoginInfo info, boolean hasCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginBasePresenter.fromKey2, getPageType());

        Fragment fragment2 = null;
        // Only a call with hasCount true and a non-null entry chooses the page from the entry;
        // every other call opens an empty SmsLoginFragment.
        if (hasCount && info != null) {
            String mobile = info.getMobile();
            int uid = info.getUid();
            // a missing or masked mobile opens the page by user id instead
            if (mobile != null && !mobile.isEmpty() && !mobile.contains("*")) {
                // For example, a stored mobile with no "*" is passed to SmsLoginFragment, while a
                // masked one such as 138****1234 sends the uid to OtherLoginFragment instead.
                bundle.putString(BaseFragment.sharedPageMobileKey, mobile);
                fragment2 = new SmsLoginFragment();
            } else {
                bundle.putInt(BaseFragment.sharedPageUserIdKey, uid);
                fragment2 = new OtherLoginFragment();
            }
        } else {
            fragment2 = new SmsLoginFragment();
        }
        fragment2.setArguments(bundle);
        BaseActivity baseActivity = this.activity;
        // Without an activity the fragment is built but never shown.
        if (baseActivity != null) {
            baseActivity.showFragment(fragment2);
        }
    }

    /**
     * Removes the entry from the adapter and reports the new count to the host. The stored copy is
     * deleted only when showErrorPage is false. When showLoginPage is true and the list becomes
     * empty, a login page opens.
     */
    private void refreshAccountList(ShareLoginInfo info, boolean showLoginPage, boolean showErrorPage) {
        if (null == listView || info == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if ((adapter instanceof AccountListAdapter)) {
            ((AccountListAdapter) adapter).removeItem(info);
            UiCallback uiCallback = getActivityHost();
            if (null != uiCallback) {
                uiCallback.setStatus(adapter.getCount());
            }
        }
        if (!showErrorPage) {
            removeAccount(info);
        }
        updateEmptyState(showLoginPage);
    }
    /**
     * The store deletion runs in a posted task; with no handler, the entry remains in
     * ShareLoginStore even though it has left the list.
     */
    private void removeAccount(final ShareLoginInfo info) {
        if (info == null) {
            return;
        }
        Handler uiHandler = getUiHandler();
        if (null == uiHandler) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareLoginStore.instance.removeGameUser(info);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
    }

    /**
     * Steps run in order: save the entry URL, register the account, report the event, and hand the
     * result to the activity. Any exception is logged, and the steps after it are skipped.
     */
    private void onLoginSuccess(UserInfo2 userInfo, ShareLoginInfo shareLoginInfo) {
        try {
            LoginCache.saveEntryUrl(userInfo);
            Activity activity = getActivity();
            LoginResult loginResult = startLogin(activity, userInfo, shareLoginInfo.getPlatformToken());
            AnalyticsEvents.reportAccountEvent(userInfo.gameUid, "login_success_pa_token");
            if (null != this.activity) {
                this.activity.onLoginSuccess(loginResult.convert(101));
            }
            LoginCache.markShareLogin();
            // Clearing the pending entry means a later dialog dismissal cannot drop an account
            // that has already signed in.
            this.pendingAccount = null;
            reportStatusFlag(false);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    /**
     * Called when the failure dialog is dismissed. For example, a message with the underage text
     * gives showError true: the entry leaves the list but stays in the store, then the page for
     * that entry opens.
     */
    private void finishAccountSwitch(boolean showError) {
        try {
            if (pendingAccount != null) {
                refreshAccountList(pendingAccount, false, showError);
            }
            // With no pending entry, showAccountPage receives null and opens the plain SMS page.
            showAccountPage(this.pendingAccount, true);
            this.pendingAccount = null;
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * info is dereferenced without a null check.
     */
    private void selectAccount(ShareLoginInfo info) {
        Context context = getContext();
        if (null == context) {
            return;
        }
        this.pendingAccount = info;
        String str = "";
        // The tip prefix is the mobile if present, else "ID:" plus the uid when the uid is
        // positive (uid 42 gives "ID:42"), else nothing, leaving only the signing-in text.
        if (!TextUtils.isEmpty(info.getMobile())) {
            str = info.getMobile();
        } else if (info.getUid() > 0) {
            str =  "ID:" + info.getUid();
        }
        // A non-empty tip hides the list, so the user cannot pick a second account while this one
        // signs in.
        updateTipText(str + context.getString(R.string.mumu_sdk_share_login_ing));
        FragmentActivity activity = this.activity;
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }
        final ShareLoginInfo component1 = info;
        // The token request must finish before loginByPaToken is called; an error goes to
        // reportFailure, which clears the tip again.
        LoginFlow.fetchDeviceId(activity, new LoginFlow.TokenCallback() {
            @Override
            public void onError(int i, String str) {
                reportFailure(i, str, false);
            }

            @Override
            public void onTokenReady(String str) {
                requestLogin(component1);
            }
        });
        showStatusText("已有账号点击任意账号进行登录");
    }

    private void confirmDeleteAccount(ShareLoginInfo info) {
        if (info == null) {
            return;
        }
        ShareLoginInfo component1 = info;
        ProtocolTipDialog.show(
                getContext(), 344,
                "确定要删除账号信息 ?",
                new ProtocolTipDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // showLoginPage true and showErrorPage false: the entry is removed
                            // from both list and store, and a login page opens if the list becomes
                            // empty. Cancel does nothing.
                            refreshAccountList(component1, true, false);
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                },
                new ProtocolTipDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                },
                null, null, null,
                -1, -1
        );
        showStatusText("删除账号按钮");
    }
    /**
     * A null or empty string shows the list and removes the tip (GONE). Any other text shows the
     * tip and makes the list INVISIBLE, so the list keeps its layout space.
     */
    private void updateTipText(String str) {
        boolean isEmpty = TextUtils.isEmpty(str);
        ViewUtils.setViewVisibility(signingText, (!isEmpty ? View.VISIBLE : View.GONE));
        ViewUtils.setViewVisibility(listView, (!isEmpty ? View.INVISIBLE : View.VISIBLE));
        if (null != signingText) {
            signingText.setText(str);
        }
    }
    /**
     * Only an AccountListAdapter is handled. A count of zero or less sets the empty text, which
     * also hides the list. A count above zero passes null, which clears the tip and shows the
     * list.
     */
    private void updateEmptyState(boolean showLoginPage) {
        if (null == listView) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if ((adapter instanceof AccountListAdapter)) {
            int count = adapter.getCount();
            Context context = getContext();
            String str = null;
            if (count <= 0 && null != context) {
                str = context.getString(R.string.mumu_sdk_share_login_empty);
            }
            updateTipText(str);
            if (showLoginPage && count <= 0) {
                // Because hasCount is false, this always opens the plain SmsLoginFragment,
                // whatever pendingAccount holds.
                showAccountPage(pendingAccount, false);
            }
        }
    }
    /**
     * All sizes go through UiScale.scaleDimen. The scrollbar is given the list's height
     * (maxHeight) so its track covers the same span as the list.
     */
    private void applyLayoutSizes() {
        int scrollbarWidth = UiScale.scaleDimen(8);
        int topSpacing = UiScale.scaleDimen(16);
        int leftPadding = UiScale.scaleDimen(20);
        int topPadding = UiScale.scaleDimen(23);
        int verticalPadding = UiScale.scaleDimen(44);
        int height = UiScale.scaleDimen(118);
        int maxWidth = UiScale.scaleDimen(360);
        int maxHeight = UiScale.scaleDimen(200);

        if (listView != null) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // The width, height and top margin change only when the params are
                // MarginLayoutParams; the padding and divider height are applied either way.
                layoutParams.width = maxWidth;
                layoutParams.height = maxHeight;
                ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = verticalPadding;
                listView.setLayoutParams(layoutParams);
            }
            listView.setPadding(0, 0, leftPadding, 0);
            listView.setDividerHeight(topSpacing);
        }
        if (scrollBar != null) {
            ViewGroup.LayoutParams layoutParams = scrollBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = scrollbarWidth;
                layoutParams.height = maxHeight;
                scrollBar.setLayoutParams(layoutParams);
            }
            // The thumb is built with the same scaled width as the bar and the scaled height of
            // 118.
            scrollBar.createThumb(scrollbarWidth, height);
        }
        if (loginOptionView != null) {
            ViewGroup.LayoutParams layoutParams =
                loginOptionView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = topPadding;
                loginOptionView.setLayoutParams(layoutParams);
            }
        }
        if (signingText != null) {
            UiScale.setScaledTextSize(signingText, 16);
        }
    }
    /**
     * Two hops: the store query runs in a task on getUiHandler, and the adapter update runs in a
     * task on getWorkHandler. If either handler is missing, the list is left unchanged.
     */
    private void loadAccounts() {
        Handler handler = getUiHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<ShareLoginInfo> shareLoginInfos = ShareLoginStore.instance.queryAll();
                    Handler uiHandler = getWorkHandler();
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (null == listView) {
                                        return;
                                    }
                                    Adapter adapter = listView.getAdapter();
                                    if ((adapter instanceof AccountListAdapter)) {
                                        ((AccountListAdapter) adapter).setItems(shareLoginInfos);
                                        UiCallback uiCallback = getActivityHost();
                                        if (null != uiCallback) {
                                            uiCallback.setStatus(adapter.getCount());
                                        }
                                    }
                                    if (null != scrollBar) {
                                        scrollBar.setListView(listView);
                                    }
                                    // Passing true means an empty store opens the login page as
                                    // soon as loading finishes.
                                    updateEmptyState(true);
                                } catch (Exception e) {
                                    Logger.logError(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
    }

    @Override
    public void reportFailure(int code, String message, boolean isVisible) {
        super.reportFailure(code, message, isVisible);
        updateTipText((String)null);
        Context context = getContext();
        ProtocolTipDialog.show(
            context, 344,
            (!TextUtils.isEmpty(message)
            || context == null ? message : context.getString(R.string.mumu_sdk_share_login_fail_tips)),
            new ProtocolTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {}
            },
            null,
            new ProtocolTipDialog.DismissListener() {
                @Override
                public void onDismiss(boolean z) {
                    // Only a message containing the underage text keeps the entry in the store;
                    // every other failure deletes it.
                    boolean containsUnderAge = message != null && message.contains("未成年");
                    finishAccountSwitch(containsUnderAge);
                }
            },
            null, null,
            -1, -1
        );
        AnalyticsTracker.trackLoginPageView(6, LoginBasePresenter.getPageName(6));
    }
    @Override
    public boolean onBackPressed() {
        // The back press is consumed whenever a host callback exists, and is passed on only when
        // there is none.
        UiCallback uiCallback = getActivityHost();
        if (uiCallback == null) {
            return false;
        }
        uiCallback.onDismiss();
        return true;
    }
    @Override
    public int getPageType() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewParent viewParent;
        View view = rootView;
        // Reuses the view built earlier. It is detached from its old parent first, because a view
        // cannot be added to a second parent; endViewTransition releases any parent that is still
        // holding it for an animation.
        if (view != null) {
            viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).endViewTransition(rootView);
                ((ViewGroup) viewParent).removeView(rootView);
            }
        } else {
            try {
                rootView = createContentView(inflater, container);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        // Runs on every view creation, so a reattached view also reloads the accounts from the
        // store.
        loadAccounts();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the page type once the view exists.
        reportPageType();
    }
}
