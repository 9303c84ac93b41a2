/*
 * Builds the user center page: a header with the user id, phone or nickname, VIP level and growth
 * bar, plus a VIP entry and a grid of navigation items taken from the user profile. The header
 * first shows the profile cached in UserManager. loadUserInfo then fetches a fresh profile, stores
 * it back in UserManager, and refreshes the title unread dot, the grid and the header. Grid clicks
 * are dispatched by action type to a web fragment, an external activity or a named in-app screen.
 * The inflated root view is kept and reused across onCreateView calls.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.view.TitleBarView;

/**
 * 用户中心
 */
public class UserCenterFragment2 extends BaseFragment {

    /**
     * Current profile, null until it is found in UserManager or fetched. The adapter and the VIP
     * click read it each time, so replacing it and calling notifyDataSetChanged updates both.
     */
    private UserProfile userInfo;
    private UserCenterAdapter gridAdapter;


    private TextView phoneText; // 手机
    private TextView levelText; // 等级
    private TextView growthText; // 成长
    private ProgressBar growthBar;


    private View rootView;
    private TitleBarView titleBarView;
    /**
     * Request code shared by every activity launched from this page; onActivityResult does not
     * check it.
     */
    private static int requestCode = 0x01;

    /**
     * Grid adapter over the items of userInfo, read live on every call.
     */
    private class UserCenterAdapter extends BaseAdapter {

        ImageLoader imageLoader;
        ImageLoader.DisplayOptions iconOptions;
        ImageLoader.DisplayOptions labelOptions;

        UserCenterAdapter() {
            int iconSize = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_uc_item_icon_size);
            int labelPadding = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_spacing_normal);
            int labelHeight = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_item_height);
            imageLoader = new ImageLoader(getActivity());
            // Label images are cached and sized from the coupon item height and normal spacing
            // resources.
            labelOptions = new ImageLoader.DisplayOptions().setCache(true).setSize(labelHeight,labelPadding);
        }

        @Override
        public int getCount() {
            // Reports zero items when there is no profile or no item list, so the grid stays empty
            // instead of failing.
            return (userInfo != null && userInfo.getItems() != null)
                    ? userInfo.getItems().size() : 0;
        }

        @Override
        public NavigationItem getItem(int i) {
            return userInfo.getItems().get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks use the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view argument is not reused.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View root = layoutInflater.inflate(R.layout.mumu_sdk_user_center_item, viewGroup, false);
            NavigationItem item = getItem(i);
            TextView textView = (TextView) root.findViewById(R.id.mumu_sdk_uc_item_title);
            textView.setText(item.getDisplayName());

            ImageView iconView = (ImageView) root.findViewById(R.id.mumu_sdk_uc_item_icon);
            imageLoader.displayImage(item.getIcon(), iconView, iconOptions);

            ImageView labelView = (ImageView) root.findViewById(R.id.mumu_sdk_uc_item_label);
            // Label, count and unread dot are each hidden when absent. The label hides when its
            // URL is empty, the count when it is not positive, and the dot when the unread count
            // is not positive.
            if (!TextUtils.isEmpty(item.getLabelUrl())) {
                labelView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getLabelUrl(), labelView, labelOptions);
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView countView = (TextView) root.findViewById(R.id.mumu_sdk_uc_item_count);
            if (item.getCount() > 0) {
                countView.setVisibility(View.VISIBLE);
                String countStr = Integer.toString(item.getCount());
                countView.setText(countStr);
            } else {
                countView.setVisibility(View.GONE);
            }

            TextView dotUnreadView = (TextView) root.findViewById(R.id.mumu_sdk_uc_item_unread);
            dotUnreadView.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

            return root;
        }
    }


    /**
     * Sets the bar to progress and formats level and nextVipMessage into the growth text.
     */
    private void updateGrowth( int level, int progress, String nextVipMessage) {
        growthBar.setProgress(progress);
        growthText.setText(getString(R.string.mumu_sdk_user_center_growth, level, nextVipMessage));
    }
    /**
     * Opens the screen for a named action; an unknown or null action does nothing. "coupon" and
     * "wallet" open the same wallet fragment with different arguments.
     */
    private void navigateTo(String navigationAction) {
        if ("set_psw".equals(navigationAction)) {
            activity.showFragment(PasswordSettingFragment.newInstance());
        } else if ("change_psw".equals(navigationAction)) {
            activity.showFragment(ModifyPasswordFragment.newInstance());
        } else if ("change_mobile".equals(navigationAction)) {
            activity.showFragmentOptional(ChangePhoneCaptchaFragment.newInstance(), true);
        } else if ("feedback".equals(navigationAction)) {
            activity.showFragmentOptional(FeedbackFragment.newInstance(), true);
        } else if ("my_message".equals(navigationAction)){
            activity.showFragmentOptional(MessageFragment.newInstance(), true);
        } else if ("coupon".equals(navigationAction)) {
            activity.showFragmentOptional(WalletFragment.newInstance("coupon"), true);
        } else if ("gift".equals(navigationAction)) {
            activity.showFragmentOptional(GiftFragment.newInstance(), true);
        } else if ("wallet".equals(navigationAction)) {
            activity.showFragmentOptional(WalletFragment.newInstance("wallet"), true);
        }
    }

    /**
     * For example, nickname "abc" with expiry "x" shows "abc x". An empty nickname with a null
     * expiry shows the not-bound text alone.
     */
    private void updatePhone(String nickname, String vipExpiredAt) {
        if (TextUtils.isEmpty(nickname)) {
            nickname = getString(R.string.mumu_sdk_user_center_not_bind_mobile_yet);
        }

        if (vipExpiredAt != null) {
            nickname = nickname + " " + vipExpiredAt;
        }
        phoneText.setText(nickname);
    }

    /**
     * Hidden when there is no level name. Otherwise it is enabled only for a level above 0, so
     * level 0 shows in the disabled style.
     */
    private void updateLevel(int level, String levelName) {

        if (TextUtils.isEmpty(levelName)) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(levelName);
            levelText.setEnabled(level > 0);
        }
    }

    /**
     * Failures are ignored, so the cached header and grid stay on screen.
     */
    private void loadUserInfo() {

        SdkApiClient.getInstance().fetchUserInfo(0,  new ResponseCallback<UserInfoResponse>(getActivity()) {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onData(UserInfoResponse u) {
                // The response can arrive after the fragment is detached, when getString and the
                // views are not usable.
                if (!isAdded()) return;

                // The converted profile is also saved in UserManager, so initViews on a later
                // visit starts from it.
                userInfo = UserProfile.convert(u);
                UserManager.getInstance().setUserProfile(userInfo);

                titleBarView.setUnreadDotVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);
                gridAdapter.notifyDataSetChanged();

                VipInfo userLevel = userInfo != null ? userInfo.getVipInfo() : null;
                // A null result from convert is treated as an empty nickname.
                updatePhone(userInfo != null ? userInfo.getNickName() : null, userLevel != null ? userLevel.getExpiredAt() : null);
                updateLevel(
                        userLevel != null ? userLevel.getLevel() : 0,
                        userLevel != null ? userLevel.getLevelName() : null);
                // Without VIP info, the growth text gets 1 and an empty message, and the bar gets
                // 0.
                updateGrowth(
                        userLevel != null ? userLevel.getCurrentExp() : 1,
                        userLevel != null ? userLevel.getPromotionProgress() : 0,
                        userLevel != null ? userLevel.getNextLevelDistance() : "");

            }
        });
    }

    /**
     * Fills the header from the cached profile and must run after rootView is inflated. When there
     * is no VIP info, level and growth stay as the layout defines them.
     */
    private void initViews() {

        Logger.debug("init","size: "+getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_uc_dialog_growth_bar_margin_top));
        titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setTitle(getString(R.string.mumu_sdk_user_center_title));
        titleBarView.setCloseListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finishSafely();
                    }
                }
        );
        userInfo = UserManager.getInstance().getUserProfile(UserManager.getInstance().getUserId());
        VipInfo userLevel = userInfo != null ? userInfo.getVipInfo() : null;
        titleBarView.showMessageButton();
        titleBarView.setUnreadDotVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);

        TextView nicknameText = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_nickname);
        String text = String.format(getString(R.string.mumu_sdk_user_center_id), String.valueOf(UserManager.getInstance().getUserId()));
        nicknameText.setText(text);

        levelText = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_level);
        phoneText = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_phone);
        growthText = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_growth_text);
        growthBar = (ProgressBar) rootView.findViewById(R.id.mumu_sdk_uc_growth_bar);

        // The cached header shows the phone number from UserManager; loadUserInfo later replaces
        // it with the profile nickname.
        updatePhone(UserManager.getInstance().getMobile(), userLevel != null ? userLevel.getExpiredAt() : null);
        if (userLevel != null) {
            updateLevel(userLevel.getLevel(), userLevel.getLevelName());
            updateGrowth(userLevel.getCurrentExp(), userLevel.getPromotionProgress(), userLevel.getNextLevelDistance());

        }

        TextView vipEntryText = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_vip_entry);
        vipEntryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a profile fetched after initViews is used.
                VipInfo userLevel =( userInfo != null ?userInfo.getVipInfo() : null);
                String vipUrl = null;
                if (userLevel != null) {
                    // Common query parameters are appended after "&", so the VIP URL is expected
                    // to already carry a query. Without VIP info an empty URL is launched.
                    vipUrl = userLevel.getUrl() + "&" + SdkApiClient.getInstance().buildCommonQuery();
                }
                if (vipUrl == null) {
                    vipUrl = "";
                }

                AnalyticsEvents.trackEvent("vip_clicked");

                MultiLaunchActivity.startForResult(activity, vipUrl, requestCode);
                // The activity's root view is hidden while the VIP page is open and shown again in
                // onActivityResult.
                activity.getRootView().setVisibility(View.GONE);
            }
        });

        GridView grid = (GridView) rootView.findViewById(R.id.mumu_sdk_uc_grid);
        gridAdapter = new UserCenterAdapter();
        grid.setAdapter(gridAdapter);


        grid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NavigationItem item = gridAdapter.getItem(position);
                        String action = item.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            // The event name is the lower-cased action behind a fixed prefix;
                            // empty actions are not tracked.
                            AnalyticsEvents.trackEvent("usercenter_" + action.toLowerCase());
                        }
                        // Action type 2 opens the URL inside the activity, and type 3 launches it
                        // in MultiLaunchActivity. Any other type falls back to the named action.
                        if (item.getActionType() == 2) {
                            activity.showFragmentOptional(WebLinkFragment.newInstance(item.getUrl()), true);
                        } else if (item.getActionType() == 3) {
                            MultiLaunchActivity.startForResult(activity, item.getUrl(), requestCode);
                        } else {
                            navigateTo(action);
                        }
                    }
                }
        );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View rootView = activity.getRootView();
        // 0 is View.VISIBLE; this restores the root view hidden before the VIP page was launched.
        if (rootView != null && rootView.getVisibility() != 0) {
            rootView.setVisibility(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and reused when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_user_center, container, false);
            initViews();
        } else {
            // A cached root still attached to its old parent must be removed before it is
            // returned, since a view can have only one parent. endViewTransition runs first so
            // that a pending removal transition does not hold the view. initViews runs again only
            // when isDirty reports false.
            boolean right = !rootView.isDirty();
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
            if (right) {
                initViews();
            }
        }

        // User info is fetched again on every view creation, whether or not the root view was
        // reused.
        loadUserInfo();
        return rootView;
    }

    public static UserCenterFragment2 newInstance() {
        UserCenterFragment2 f = new UserCenterFragment2();
        return f;
    }
}
