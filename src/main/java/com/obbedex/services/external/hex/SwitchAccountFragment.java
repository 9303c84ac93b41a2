/*
 * Shows the saved accounts in a grid and lets the user switch to one, add another, or leave the
 * screen. Tapping an item records analytics and calls switchAccount. That method marks the old
 * account as logged out and makes the tapped account current. It then logs in with the account's
 * stored token. On success the login info goes to the MuMuApi handler and the analytics SDK; on
 * failure the account is removed and the login page opens prefilled. accountList is handed to the
 * adapter, and removeAccount edits it and then calls notifyDataSetChanged.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.R;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class SwitchAccountFragment extends BaseFragment implements BackPressListener2 {
    /**
     * Filled from UserManager in onCreateView and null before it, so removeAccount works only
     * after the view has been created.
     */
    private ArrayList<LoginResult> accountList;
    private LayoutListAdapter<LoginResult> accountAdapter;

    /**
     * The old login account is saved with login false before the tapped account is made current.
     * The handler status is set to 203 and H5LaunchActivity is finished before the asynchronous
     * token login starts.
     */
    private void switchAccount(final LoginResult account) {
        LoginResult loginAccount = UserManager.getInstance().getLoginAccount();
        if (loginAccount != null) {
            loginAccount.setLogin(false);
            UserManager.getInstance().saveAccount(loginAccount);
        }

        MuMuApiImpl.getInstance().getHandler().setStatus(203);
        ActivityCollector.finishActivityByName(H5LaunchActivity.class.getName());

        UserManager.getInstance().setCurrentAccount(account);

        LoginFlow.loginWithPlatformToken(getActivity(), account.getToken(),
                new LoginFlow.LoginResultCallback() {
                    @Override
                    public void onLoginSuccess(MuMuLoginInfo info) {
                        // Runs only after the token login succeeds, so LaunchActivity stays open
                        // while the login is pending or if it fails.
                        ActivityCollector.finishActivityByName(LaunchActivity.class.getName());
                        info.setSource(103);
                        MuMuApi.getInstance().registerLoginCallback();
                        MuMuApi.getInstance().getHandler().onLoginSuccess(info);

                        // The analytics identity moves to the new uid only on success; a failed
                        // switch leaves it unchanged.
                        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(account.getUid()));
                        ToastUtils.showSuccessRes(R.string.mumu_sdk_user_center_switch_account_already);
                    }

                    @Override
                    public void onLoginFailure(String msg) {
                        // A failed token login removes the account, skips the server logout, and
                        // opens the login page.
                        removeAccount(account, true);
                    }

                    @Override
                    public void onLoginCancel(String message) {
                        ToastUtils.showPlainMessage(message);
                    }
                });
    }

    /**
     * When launchLogin is false, the server logout runs first and its failure is only logged. When
     * it is true, the logout is skipped and LaunchActivity opens instead. The only call shown
     * passes true.
     */
    private void removeAccount(final LoginResult account, boolean launchLogin) {
        if (account == null) {
            return;
        }

        if (!launchLogin) {
            SdkApiClient.getInstance().logout(
                    new ResponseCallback<BaseResponse>(getActivity()) {
                        @Override
                        public void onFailure(int code, String msg) {
                            Logger.log(new Object[]{"logout result: " + msg});
                        }

                        @Override
                        public void onData(BaseResponse baseResponse) {
                        }
                    });
        }

        // Matches by uid, not by object identity. The break right after remove stops the loop
        // before it can continue over the changed list and throw ConcurrentModificationException;
        // only the first match is removed.
        for (LoginResult item : accountList) {
            if (item.getUid() == account.getUid()) {
                accountList.remove(item);
                break;
            }
        }
        accountAdapter.notifyDataSetChanged();

        // The account leaves UserManager's saved store as well as this screen's list.
        UserManager.getInstance().removeAccount(account);

        // Open the login page prefilled with the removed account
        if (launchLogin) {
            Bundle extras = new Bundle();
            String mobile = account.getMobile();
            int uid = account.getUid();
            // The mobile number takes priority over the user id. With neither one, the page opens
            // with no prefill.
            if (!TextUtils.isEmpty(mobile)) {
                extras.putString(BaseFragment.sharedPageMobileKey, mobile);
            } else if (uid != 0) {
                extras.putInt("prefer_id", uid);
            }

            // launch_type 1 is passed to LaunchActivity. overridePendingTransition(0, 0) turns off
            // the transition animation.
            Intent intent = new Intent(activity, LaunchActivity.class);
            intent.putExtras(extras);
            intent.putExtra("launch_type", 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Always consumes the back press and navigates back inside the host activity instead of
     * closing it.
     */
    @Override
    public boolean onBackPressed() {
        activity.navigateBack();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_uc_switch_account, container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.setBackListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.navigateBack();
                    }
                }, getString(R.string.mumu_sdk_user_center_switch_account));

        titleBarView.setCloseListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });

        rootView.findViewById(R.id.mumu_sdk_add_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the floating ball's view context as the Activity that opens the login page.
                // If there is no ball or the context is not an Activity, the logout below still
                // runs but no login page opens.
                FloatingBallManager.FloatingBall floatingBall = FloatingBallManager.getInstance().getFloatingBall();
                final Activity floatContext = floatingBall != null
                        && floatingBall.getBallView() != null
                        && floatingBall.getBallView().getContext() instanceof Activity
                        ? (Activity) floatingBall.getBallView().getContext() : null;

                MuMuApiImpl.getInstance().performLogout(activity, 203);

                Bundle bundle = new Bundle();
                // default_account false goes to LaunchActivity with launch type 1.
                bundle.putBoolean("default_account", false);

                if (floatContext != null) {
                    LaunchActivity.startWithTypeAndExtras(floatContext, 1, bundle);
                }
            }
        });

        GridView gv_switch_account_list = (GridView) rootView.findViewById(R.id.mumu_sdk_uc_message_list);
        accountList = UserManager.getInstance().getAccountList();

        gv_switch_account_list.setAdapter(
                accountAdapter = new LayoutListAdapter<LoginResult>(accountList, R.layout.mumu_sdk_share_login_item) {
                    @Override
                    public void bindItem(ViewHolder holder, LoginResult account) {
                        // Each cell shows the username followed by two spaces and ">".
                        holder.setText2(R.id.mumu_sdk_bill_item_name, account.getUsername() + "  >");
                    }
                }
        );

        gv_switch_account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two events are recorded before the switch starts: the button click, then the
                // tapped account's uid.
                EventTracker.trackFunctionButtonClick("切换账号", "点击账号并执行切换账号");

                LoginResult account = (LoginResult) accountAdapter.getItem(position);
                EventTracker.trackHistoryAccountClick(account.getUid());
                switchAccount(account);
            }
        });

        EventTracker.trackFunctionPageView("切换账号");
        return rootView;
    }
}
