/*
 * Settings screen listing account actions in a ListView. The menu is an array of string resource
 * ids that MenuAdapter uses both as each row's text and as its item id, so the click listener
 * dispatches by comparing the id with R.string values. The switch-account row is left out when
 * ClientFeatureFlags reports switching disabled. Logout goes through a confirmation dialog whose
 * result decides whether the shared login is also removed before the user is sent to the login
 * launch screen.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UserCenterFragment extends BaseFragment implements BackPressListener2 {
    /**
     * Array order is display order; entries must be string resources because getView sets them as
     * row text.
     */
    private static final int[] MENU_ITEMS_FULL = {
            R.string.mumu_sdk_user_center_switch_account,
            R.string.mumu_sdk_user_center_bind_account_and_set_password,
            R.string.mumu_sdk_user_center_feedback_title,
            R.string.mumu_sdk_exit_login
    };
    /**
     * The full menu without the switch-account entry.
     */
    private static final int[] MENU_ITEMS_SHORT = {
            R.string.mumu_sdk_user_center_bind_account_and_set_password,
            R.string.mumu_sdk_user_center_feedback_title,
            R.string.mumu_sdk_exit_login
    };
    /**
     * Created in onCreateView from one of the two arrays.
     */
    private MenuAdapter menuAdapter;

    /**
     * isExit is the dialog's agree flag; when it is false the login is also removed from
     * ShareLoginStore.
     */
    private void logout(boolean isExit) {
        LoginResult login = UserManager.getInstance().getCurrentLogin();
        if (login != null) {
            ArrayList<LoginResult> loginResults = UserManager.getInstance().getLoginHistory();
            Iterator<LoginResult> iterator = loginResults.iterator();
            // Removing through the list inside the iterator loop works only because the loop
            // breaks right after, before the iterator is advanced again.
            while (iterator.hasNext()) {
                LoginResult next = iterator.next();
                if (next.getUid() == login.getUid()) {
                    loginResults.remove(next);
                    break;
                }
            }
        }
        // Uid and mobile are gathered before clearCurrentLogin runs at the end.
        int preferId = UserManager.getInstance().getCurrentUid();
        String mobile = (login == null || !login.isBindMobile()) ? "" : login.getMobile();
        Bundle bundle = new Bundle();
        // A bound mobile is preferred as the login hint; otherwise a non-zero uid goes in as
        // prefer_id, and with neither the bundle stays empty.
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString(BaseFragment.sharedPageMobileKey, mobile);
        } else if (preferId != 0) {
            bundle.putInt("prefer_id", preferId);
        }
        // Type 1 is the same launch type ResponseCallback uses after a forced logout.
        LaunchActivity.startWithTypeAndExtras(this.activity, 1, bundle);
        // Fire-and-forget: failures are only logged and success data is ignored; the callback
        // holds this fragment's activity, so nothing arrives once it finishes.
        SdkApiClient.getInstance().checkLoginStatus(new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int i, String str) {
                Logger.log(new Object[]{"logout result: " + str});
            }

            @Override
            public void onData(BaseResponse response) {
            }
        });
        // Logout is reported with code 204, distinct from the 205 sent by ResponseCallback's
        // forced logout.
        MuMuApiImpl.getInstance().performLogout(this.activity, 204);
        // login is passed as is even when null, and the same value goes to removeByLogin below.
        UserManager.getInstance().clearCurrentLogin(login);
        if (!isExit) {
            ShareLoginStore.instance.removeByLogin(login);
        }
    }

    private void confirmLogout() {
        EventTracker.trackFunctionPageView("退出登录");
        QuitLoginDialog.show2(this.activity, new QuitLoginDialog.ProtocolCallback() {
            @Override
            public void onResult(boolean agree) {
                EventTracker.trackFunctionButtonClick("退出登录", "点击退出登录");
                // The dialog's agree flag becomes logout's isExit.
                UserCenterFragment.this.logout(agree);
            }
        });
    }

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and delegates navigation to the host activity.
        this.activity.navigateBack();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.mumu_sdk_uc_menu, viewGroup, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("from", 0);
        }
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                UserCenterFragment.this.activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_setting));
        // Close finishes the whole host activity, whereas back only navigates one step.
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                UserCenterFragment.this.activity.finish();
            }
        });
        titleBarView.updateLayout();
        ListView listView = (ListView) view.findViewById(R.id.mumu_sdk_uc_message_list);
        // The flag is read once per view creation; a later change shows only when the view is
        // rebuilt.
        this.menuAdapter = new MenuAdapter(ClientFeatureFlags.isSwitchAccountDisabled() ? MENU_ITEMS_SHORT : MENU_ITEMS_FULL);
        listView.setAdapter(this.menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Item ids are the string resource ids of the menu entries
                int itemId = (int) id;
                if (itemId == R.string.mumu_sdk_user_center_switch_account) {
                    EventTracker.trackFunctionButtonClick("设置", "切换账号");
                    UserCenterFragment.this.activity.showFragmentOptional(new SwitchAccountFragment(), true);
                } else if (itemId == R.string.mumu_sdk_user_center_change_phone) {
                    UserCenterFragment.this.activity.showFragmentOptional(ChangePhoneCaptchaFragment.newInstance(), true);
                } else if (itemId == R.string.mumu_sdk_user_center_bind_account_and_set_password) {
                    EventTracker.trackFunctionButtonClick("设置", "账号与安全");
                    UserCenterFragment.this.activity.showFragmentNamed(new AccountSecurityFragment(), true, "AccountManageFragment");
                } else if (itemId == R.string.mumu_sdk_user_center_feedback_title) {
                    EventTracker.trackFunctionButtonClick("设置", "意见反馈");
                    // Feedback opens an H5 help page rather than a fragment.
                    H5Launcher.openRoleHelpCenter(UserCenterFragment.this.getContext(), "SDK个人中心设置页");
                } else if (itemId == R.string.mumu_sdk_exit_login) {
                    EventTracker.trackFunctionButtonClick("设置", "退出登录");
                    UserCenterFragment.this.confirmLogout();
                } else if (itemId == R.string.mumu_sdk_user_center_wechat_title) {
                    // An unknown profile or one without Wechat bound opens WechatLoginFragment
                    // with from set to 2; a bound one only shows a toast.
                    UserProfile userProfile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUid());
                    if (userProfile == null || !userProfile.isBindWechat()) {
                        WechatLoginFragment wechatLoginFragment = new WechatLoginFragment();
                        Bundle fragmentArguments = new Bundle();
                        fragmentArguments.putInt("from", 2);
                        wechatLoginFragment.setArguments(fragmentArguments);
                        UserCenterFragment.this.activity.showFragmentOptional(wechatLoginFragment, true);
                        return;
                    }
                    ToastUtils.showPlainMessage("已经绑定微信了，解绑页面待完成");
                }
            }
        });
        EventTracker.trackFunctionPageView("设置");
        return view;
    }

    private class MenuAdapter extends BaseAdapter {
        /**
         * Resource ids in display order; the reference is stored directly, so the static array is
         * shared, not copied.
         */
        private final int[] itemIds;

        MenuAdapter(int[] itemIds) {
            this.itemIds = itemIds;
        }

        @Override
        public int getCount() {
            return this.itemIds.length;
        }

        @Override
        public Integer getItem(int position) {
            return Integer.valueOf(this.itemIds[position]);
        }

        @Override
        public long getItemId(int position) {
            // Returning the resource id as the row id is what lets the click listener identify
            // entries by id instead of position.
            return (long) this.itemIds[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; setText with an int treats it as a string resource id.
            if (view == null) {
                view = LayoutInflater.from(UserCenterFragment.this.getActivity()).inflate(R.layout.mumu_sdk_uc_menu_item, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.mumu_sdk_title)).setText(getItem(position).intValue());
            return view;
        }
    }
}
