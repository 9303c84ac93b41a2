/*
 * Shows the account and security screen as a four-row list for mobile, WeChat, login password and
 * pay password, each row with a status text. onCreateView first fills the static menuValues from
 * the current user's stored profile, then initViews sets up the title bar and the list. A tap is
 * dispatched by the row's title string id to a handler that reads the profile flags and opens a
 * bind, verify or change flow. Unbinding WeChat goes from a confirm dialog to a network call, and
 * then updates the stored account, the stored profile and the row text.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class AccountSecurityFragment extends BaseFragment {
    /**
     * Row order is shared with menuValues by index: 0 mobile, 1 WeChat, 2 login password, 3 pay
     * password. These ids are also returned as item ids, which the click listener matches on.
     */
    private static final int[] MENU_TITLE_IDS = new int[]{
            R.string.mumu_sdk_user_center_account_mobile,
            R.string.mumu_sdk_user_center_account_wechat,
            R.string.mumu_sdk_login_pwd_set,
            R.string.mumu_sdk_pay_pwd_set
    };
    /**
     * Static, so every instance of the fragment shares it. These are only the starting texts:
     * refreshBindStatus overwrites all four on each onCreateView, and a successful unbind rewrites
     * index 1.
     */
    private static final String[] menuValues = new String[]{"未绑定", "未绑定", "未设置", "未设置"};

    /**
     * Created in initViews and used by the unbind success callback to redraw the rows after
     * menuValues changes.
     */
    private MenuAdapter menuAdapter;

    private void initViews(final View rootView) {

        TitleBarView titleBarView = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        // The back listener call also sets the title text shown in the bar.
        titleBarView.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back steps within the host activity; the close button below finishes the whole
                // activity instead.
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_bind_account_and_set_password));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ListView menuList = rootView.findViewById(R.id.mumu_sdk_uc_message_list);
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the string resource id, so dispatch depends on the title and
                // not the position. Reordering MENU_TITLE_IDS keeps clicks correct, but menuValues
                // and refreshBindStatus must be reordered to match.
                int stringId = (int) id;
                if (stringId == R.string.mumu_sdk_user_center_account_mobile) {
                    EventTracker.trackFunctionButtonClick("账号与安全", "点击手机号码");
                    onMobileClick();
                } else if (stringId == R.string.mumu_sdk_user_center_account_wechat) {
                    EventTracker.trackFunctionButtonClick("账号与安全", "点击微信账号");
                    onWechatClick();
                } else if (stringId == R.string.mumu_sdk_login_pwd_set) {
                    EventTracker.trackFunctionButtonClick("账号与安全", "点击登录密码");
                    openLoginPasswordPage();
                } else if (stringId == R.string.mumu_sdk_pay_pwd_set) {
                    EventTracker.trackFunctionButtonClick("账号与安全", "点击支付密码");
                    openPayPasswordPage();
                }
            }
        });
    }

    /**
     * Opens WechatLoginFragment as a verification step, passing from=3 and the verify_type. It is
     * reached only when the user has no mobile and no login password but has WeChat bound.
     */
    private void openVerifyFragment(String verifyType) {
        Fragment fragment = new WechatLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putString("verify_type", verifyType);
        fragment.setArguments(bundle);
        activity.showFragmentNamed(fragment, true, "WechatQrcodeFragment");
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success the WeChat flag is cleared in
     * both the stored account and the stored profile, so a later refreshBindStatus or click sees
     * the account as unbound. Only row 1 is then rewritten, without a full refresh.
     */
    private void unbindWechat(String token) {
        final LoadingDialog loadingDialog = LoadingDialog.createWithTextRes(getActivity(), R.string.mumu_sdk_user_center_wechat_unbind_ing);
        SdkApiClient.getInstance().unbindWeixin(token, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AnalyticsEvents.trackEvent("account_wechat_unbind_fail");
                loadingDialog.dismiss();
                ToastUtils.showPlainMessage(errorMsg);
            }

            @Override
            public void onData(BaseResponse result) {
                AnalyticsEvents.trackEvent("account_wechat_unbind_success");
                loadingDialog.dismiss();
                EventTracker.trackFunctionButtonClick("微信账号", "微信账号-完成微信账号解绑");
                ToastUtils.showSuccessMessage("解绑成功");
                LoginResult accountResult = UserManager.getInstance().getCurrentAccount();

                if (accountResult != null) {
                    accountResult.setBindWechat(false);
                    UserManager.getInstance().saveAccount(accountResult);
                }

                UserProfile userInfo2 = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
                if (userInfo2 != null) {
                    userInfo2.setBindWechat(false);
                    UserManager.getInstance().saveUserProfile(userInfo2);
                }
                AccountSecurityFragment.menuValues[1] = "未绑定";
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns early when the fragment is detached, because `activity` is needed for the dialogs.
     * Unbinding is offered only when the user keeps another way in (a password or a mobile) or the
     * profile is null. Example: isSetPsw false and isBindMobile false leads to the warning dialog,
     * and no unbind happens.
     */
    private void confirmUnbindWechat() {
        if (!isAdded()) {
            return;
        }
        UserProfile userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo == null || userInfo.isSetPsw() || userInfo.isBindMobile()) {
            ConfirmQuitDialog.showDialog(activity, new ConfirmQuitDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The token is read when the user confirms, not when the dialog opens. If no
                    // account is stored, a failure is tracked and shown without any network call.
                    LoginResult accountResult = UserManager.getInstance().getCurrentAccount();
                    if (accountResult != null) {
                        String token = accountResult.getToken();
                        unbindWechat(token);
                    } else {
                        AnalyticsEvents.trackEvent("account_wechat_unbind_fail");
                        ToastUtils.showPlainMessage("解绑失败，请稍后重试");
                    }
                }
            });
        } else {
            ConfirmDialogFragment.showConfirm(activity, R.string.mumu_sdk_unbind_wechat_without_psw_warn);
        }
    }

    /**
     * Maps each profile flag to its row text; with a null profile all four rows keep the unbound
     * or unset text. The mobile row shows the number itself instead of a bound label.
     */
    private void refreshBindStatus() {
        UserProfile userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo != null && userInfo.isBindMobile()) {
            menuValues[0] = userInfo.getMobile();
        } else {
            menuValues[0] = "未绑定";
        }
        if (userInfo != null && userInfo.isBindWechat()) {
            menuValues[1] = "已绑定";
        } else {
            menuValues[1] = "未绑定";
        }

        if (userInfo != null && userInfo.isSetPsw()) {
            menuValues[2] = "更改";
        } else {
            menuValues[2] = "未设置";
        }

        if (userInfo != null && userInfo.isSetPayPsw()) {
            menuValues[3] = "更改";
        } else {
            menuValues[3] = "未设置";
        }
    }

    /**
     * Does nothing if the profile is missing. With a mobile bound it opens the change-mobile page.
     * Without one, a password leads to the identify flow and WeChat alone leads to WeChat
     * verification. With neither, the tap has no effect.
     */
    private void onMobileClick() {
        UserProfile userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo == null)
            return;

        if (userInfo.isBindMobile()) {
            final Fragment fragment = new ChangeMobileFragment();
            activity.showFragmentNamed(fragment, true, "AccountMobileFragment");
        } else {
            if (userInfo.isSetPsw()) {
                // 未绑定手机，设置了密码
                IdentifyUserFragment.openBindPhoneIdentify(activity);
            } else if (userInfo.isBindWechat()) {
                // 未绑定手机，绑定了微信
                openVerifyFragment("mobi_bind");
            }
        }
    }

    /**
     * The row toggles: a bound account goes through confirmUnbindWechat, and an unbound one opens
     * the WeChat bind flow.
     */
    private void onWechatClick() {
        UserProfile userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo == null)
            return;

        if (userInfo.isBindWechat()) {
            // 已绑定微信
            AnalyticsEvents.trackEvent("account_wechat_unbind_click");
            confirmUnbindWechat();
        } else {
            // 未绑定微信
            AnalyticsEvents.trackEvent("account_wechat_bind_click");
            IdentifyUserFragment.openWechatBind(activity);
        }
    }

    private void openPayPasswordPage() {
        // Unlike the other handlers, this does not read the profile; every tap goes straight to
        // the identify flow.
        IdentifyUserFragment.openModifyPayPsw(activity, "AccountManageFragment", false);
    }

    /**
     * A bound mobile or an existing password both lead to openSetPassword. Only the WeChat-only
     * case needs the "psw_change" verification, and with none of the three nothing happens.
     */
    private void openLoginPasswordPage() {
        UserProfile userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getCurrentUserId());
        if (userInfo == null)
            return;

        if (userInfo.isBindMobile()) {
            IdentifyUserFragment.openSetPassword(activity);
        } else {
            if (userInfo.isSetPsw()) {
                // 未绑定手机，设置了密码
                IdentifyUserFragment.openSetPassword(activity);
            } else if (userInfo.isBindWechat()) {
                // 未绑定手机，绑定了微信
                openVerifyFragment("psw_change");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before initViews so that the adapter's first getView already reads current values.
        refreshBindStatus();
        View rootView = inflater.inflate(R.layout.mumu_sdk_uc_account_manage, container, false);
        EventTracker.trackFunctionPageView("账号与安全");
        initViews(rootView);
        return rootView;
    }

    /**
     * Row count comes from MENU_TITLE_IDS. getView reuses convertView and rebinds the title and
     * tip on every call.
     */
    private class MenuAdapter extends BaseAdapter {

        public int getCount() {
            return MENU_TITLE_IDS.length;
        }

        public Integer getItem(int position) {
            return MENU_TITLE_IDS[position];
        }

        public long getItemId(int position) {
            return MENU_TITLE_IDS[position];
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mumu_sdk_uc_menu_item, parent, false);
            }

            int titleId = getItem(position);

            TextView title = convertView.findViewById(R.id.mumu_sdk_title);
            title.setText(titleId);

            TextView menuTip = convertView.findViewById(R.id.mumu_sdk_menu_tip);
            // menuValues is read each time a row is bound, so changing the array and calling
            // notifyDataSetChanged is enough to update the text.
            menuTip.setText(menuValues[position]);

            return convertView;
        }
    }

}
