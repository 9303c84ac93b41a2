/*
 * Shows a wallet screen with a coin-recharge tab and a coupon tab. onCreateView builds the title
 * bar, tabs and panels once and reuses that view tree when the view is created again.
 * onActivityCreated then attaches the coupon adapter and fetches the wallet config, and updateTabs
 * uses the config to reveal tabs, set red dots and click one tab in code. Each tab click switches
 * panels and fetches that panel's data. Choosing a coin amount creates an order and starts
 * payment, and the last grid cell opens a custom-amount page instead.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.CoinLevelIntentFactory;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.OrderRequest;
import com.obbedex.services.external.hex.PageIds;
import com.obbedex.services.external.hex.RechargeResponse;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.WalletResponse;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletFragment extends BaseFragment {
    private View rootView;
    private View walletTab;
    private View coinTab;
    private View couponTab;
    private View coinRedDot;
    private View couponRedDot;
    private View coinPanel;
    private View couponPanel;
    private View coinLoading;
    private LoadingView loadingView;
    private CoinChoiceAdapter coinAdapter;
    private GridView coinGrid;
    private TextView balanceText;
    private CouponAdapter couponAdapter;
    private CoinChoiceListener choiceListener;
    private CouponExchangeView exchangeView;
    private MuMuLinearListView couponList;
    private View couponPlaceHolder;
    private LoadingView couponLoading;
    /**
     * Read from the arguments on every onCreateView. The values compared against it are "wallet",
     * "coin_recharge" and "coupon"; it decides which tab is preselected.
     */
    private String tabChoice;
    /**
     * Rate from the latest coin-choices response. The custom cell in CoinChoiceAdapter reads this
     * fragment field when it is clicked.
     */
    private int rate;

    /**
     * The tab choice travels in the arguments under "config_tab_choice" so that onCreateView can
     * read it back after the fragment is re-created.
     */
    public static WalletFragment newInstance(String tabChoice) {
        Bundle args = new Bundle();
        args.putString("config_tab_choice", tabChoice);
        WalletFragment walletFragment = new WalletFragment();
        walletFragment.setArguments(args);
        return walletFragment;
    }

    /**
     * With a null response all three tab views are shown and the coin tab is clicked. Otherwise a
     * tab becomes visible only when its section exists and is enabled, and a red dot appears when
     * its unread count is above zero. Red dots are only switched on here; they are cleared again
     * when their tab loads. Visibility is set before resolveSelectedTab runs, because that method
     * checks it.
     */
    private void updateTabs(WalletResponse response) {
        View selectedPanel = null;
        boolean panelShown = false;
        if (response == null) {
            walletTab.setVisibility(View.VISIBLE);
            coinTab.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);
            selectedPanel = coinTab;
        } else {
            if (response.data != null) {
                if (response.data.coin != null && response.data.coin.enabled) {
                    walletTab.setVisibility(View.VISIBLE);
                    coinTab.setVisibility(View.VISIBLE);
                    if (response.data.coin.unReadCount > 0) {
                        coinRedDot.setVisibility(View.VISIBLE);
                    }
                }
                if (response.data.coupon != null && response.data.coupon.enabled) {
                    walletTab.setVisibility(View.VISIBLE);
                    couponTab.setVisibility(View.VISIBLE);
                    if (response.data.coupon.unReadCount > 0) {
                        couponRedDot.setVisibility(View.VISIBLE);
                    }
                }
            }
            String selectedTab = resolveSelectedTab(response);
            switch (selectedTab) {
                case "coupon":
                    panelShown = true;
                    selectedPanel = couponTab;
                    break;
                case "coin_recharge":
                    panelShown = true;
                    selectedPanel = coinTab;
                    break;
                // Neither tab qualified, so the requested tab choice decides. For example,
                // tabChoice "wallet" with neither isSelected flag set clicks the coin tab, and
                // only "coupon" picks the coupon tab.
                case "NONE":
                    if (!"coupon".equals(tabChoice)) {
                        selectedPanel = coinTab;
                    } else {
                        selectedPanel = couponTab;
                    }
                    panelShown = true;
                    break;
            }
            if (!panelShown) {
                return;
            }
        }
        // performClick runs the tab's own listener, so selecting a tab, swapping panels and
        // starting its first fetch all follow one path.
        selectedPanel.performClick();
    }

    // The coin tab takes precedence when both tabs qualify for selection.
    private String resolveSelectedTab(WalletResponse response) {
        // The coin tab qualifies only when the server flags it as selected, the request asked for
        // "wallet" or "coin_recharge", and updateTabs has already made the tab visible.
        boolean walletSelected = response.data != null && response.data.coin != null && response.data.coin.isSelected
                && ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice))
                && coinTab.getVisibility() == View.VISIBLE;
        // Same test for coupons, which accepts "wallet" or "coupon" as the requested tab.
        boolean couponSelected = response.data != null && response.data.coupon != null && response.data.coupon.isSelected
                && ("wallet".equals(tabChoice) || "coupon".equals(tabChoice))
                && couponTab.getVisibility() == View.VISIBLE;
        if (walletSelected && couponSelected) {
            return "coin_recharge";
        } else if (walletSelected) {
            return "coin_recharge";
        } else if (couponSelected) {
            return "coupon";
        }
        return "NONE";
    }

    private void openUrl(String url) {
        Logger.log(url);
        WebDialogFragment.show3(getActivity(), url);
    }

    /**
     * Id of the custom-amount level from the last coin-choices response, reported in analytics and
     * passed to the custom-level page. It stays 0 until that response arrives.
     */
    private int customChoiceId;

    /**
     * Runs on every coin-tab click, so each visit fetches again and replaces the grid adapter. The
     * red dot is cleared before the request, not after it succeeds.
     */
    private void loadCoinChoices() {
        coinRedDot.setVisibility(View.GONE);
        SdkApiClient.getInstance().fetchCoinChoices(new ActivityCallback<RechargeResponse>(getActivity()) {
            @Override
            public void handleResult(RechargeResponse recharge) {
                super.handleResult(recharge);
                coinLoading.setVisibility(View.GONE);
                // Stored on the fragment rather than only in the adapter, because the custom cell
                // and choiceListener read these fields when the user taps.
                rate = recharge.data.rate;
                customChoiceId = recharge.data.customChoiceId;
                balanceText.setText(String.valueOf(recharge.data.balance));
                coinAdapter = new CoinChoiceAdapter(recharge.data.choices, recharge.data.rate, choiceListener);
                coinGrid.setAdapter(coinAdapter);
            }

            @Override
            public void showToast(String toast) {
                super.showToast(toast);
                // The spinner is also hidden on the error path so it does not spin forever.
                coinLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every coupon-tab click and replaces the adapter's items with the fetched list.
     */
    private void loadCoupons() {
        couponRedDot.setVisibility(View.GONE);
        SdkApiClient.getInstance().fetchCoupons(new ActivityCallback<CouponResponse>(getActivity()) {
            @Override
            public void handleResult(CouponResponse couponResponse) {
                couponAdapter.setItems(couponResponse.getCoupons());
                // The placeholder shows for a non-zero response code, a null list or an empty
                // list, and the list is hidden behind it only in those cases.
                couponPlaceHolder.setVisibility(couponResponse.getCode() != 0 || couponResponse.getCoupons() == null || couponResponse.getCoupons().isEmpty() ? View.VISIBLE : View.GONE);
                couponList.refreshViews();
                couponLoading.setVisibility(View.GONE);
            }

            @Override
            public void showToast(String toast) {
                super.showToast(toast);
                couponPlaceHolder.setVisibility(View.VISIBLE);
                couponLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both callbacks return early once the fragment is no longer added, because its activity and
     * views may be gone by the time the response arrives.
     */
    private void loadWalletData() {
        showLoading();
        SdkApiClient.getInstance().fetchWalletConfig(new ResponseCallback<WalletResponse>(getActivity()) {
            @Override
            public void onFailure(int statusCode, String content) {
                if (!WalletFragment.this.isAdded()) {
                    return;
                }
                ToastUtils.showPlainMessage(content);
                hideLoading();
            }

            @Override
            public void onData(WalletResponse response) {
                if (!WalletFragment.this.isAdded()) {
                    return;
                }
                updateTabs(response);
                hideLoading();
            }
        });
    }

    private void hideLoading() {
        loadingView.hide();
    }

    /**
     * Hides the tab bar and both panels while the config loads. updateTabs makes the tabs visible
     * again, and a tab click shows its panel.
     */
    private void showLoading() {
        loadingView.startRotation();
        walletTab.setVisibility(View.INVISIBLE);
        coinPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
    }

    /**
     * The adapter is created here because couponList was assigned in onCreateView, which runs
     * first. The wallet config is fetched each time this method runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        couponAdapter = new CouponAdapter(getContext(), false);
        couponAdapter.enableCompact();
        couponList.setAdapter(couponAdapter);
        loadWalletData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setContainerSize(getResources().getDimensionPixelOffset(com.obbedex.services.R.dimen.mumu_sdk_uc_dialog_width),
                getResources().getDimensionPixelOffset(com.obbedex.services.R.dimen.mumu_sdk_pay_diaolog_height));
        // The view tree is built only once. On later calls the cached rootView is detached from
        // its old parent first, since a View can have only one parent. endViewTransition makes the
        // removal finish even if a transition is still running.
        if (rootView == null) {
            rootView = inflater.inflate(com.obbedex.services.R.layout.mumu_sdk_wallet_display, container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_feedback_title_bar_view);
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity gets first chance to consume the close; the screen is finished
                    // only when handlePayStateBack returns false.
                    if (activity.handlePayStateBack()) {
                        return;
                    }
                    activity.finishSafely();
                }
            });
            titleBarView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateBack();
                }
            }, getString(com.obbedex.services.R.string.mumu_sdk_user_center_wallet_title));
            titleBarView.setBackTextSize(activity.getResources().getDimension(com.obbedex.services.R.dimen.mumu_sdk_subtitle_text_large));
            titleBarView.setRightButton(getString(com.obbedex.services.R.string.mumu_sdk_wallet_bill), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showFragmentOptional(PageIds.bill(), true);
                }
            });
            walletTab = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_tab);
            coinTab = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_tab_coin);
            coinRedDot = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_tab_coin_red_dot);
            couponTab = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_tab_coupon);
            couponRedDot = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_tab_coupon_red_dot);
            loadingView = (LoadingView) rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_display_loading);
            // Exactly one tab is marked selected and one panel shown before the fetch starts, so
            // the spinner inside that panel is visible while data loads.
            coinTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coinTab.setSelected(true);
                    couponTab.setSelected(false);
                    coinPanel.setVisibility(View.VISIBLE);
                    couponPanel.setVisibility(View.GONE);
                    loadCoinChoices();
                }
            });
            couponTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.trackEvent("coupon_clicked");
                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.VISIBLE);
                    loadCoupons();
                }
            });
            coinPanel = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_display_coin);
            couponPanel = rootView.findViewById(com.obbedex.services.R.id.mumu_sdk_display_coupon);
            coinPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coin_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(SdkApiClient.getInstance().getCoinNoticeUrl());
                }
            });
            coinLoading = coinPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coin_loading);
            balanceText = (TextView) coinPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_balance);
            TextView rateText = (TextView) coinPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_wallet_rate);
            coinGrid = (GridView) coinPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choices);
            // Assigned before any tab can be clicked, so loadCoinChoices always hands a non-null
            // listener to the adapter it builds.
            choiceListener = new CoinChoiceListener() {
                @Override
                public void onCustomLevel(int rate) {
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("coin_level_id", customChoiceId);
                    AnalyticsEvents.reportEvent("coin_level_clicked", attrs);
                    activity.showFragmentOptional(CoinLevelIntentFactory.newInstance(rate, customChoiceId), true);
                }

                @Override
                public void onChoice(final RechargeResponse.RechargeChoice choice) {
                    // A null choice is ignored. Otherwise the click is reported, and an order is
                    // created from the choice's price, coin count and id.
                    if (choice != null) {
                        HashMap<String, Object> attrs = new HashMap<>();
                        attrs.put("coin_level_id", choice.choiceId);
                        AnalyticsEvents.reportEvent("coin_level_clicked", attrs);
                        SdkApiClient.getInstance().createCoinOrder(choice.price, choice.coins, choice.getChoiceId(), new ResponseCallback<OrderRequest>(activity) {
                            @Override
                            public void onFailure(int statusCode, String content) {
                                if (!WalletFragment.this.isAdded()) {
                                    return;
                                }
                                ToastUtils.showPlainMessage(content);
                            }

                            @Override
                            public void onData(OrderRequest orderResponse) {
                                if (!WalletFragment.this.isAdded()) {
                                    return;
                                }
                                HashMap<String, Object> attrs = new HashMap<>();
                                attrs.put("by_coin_product_id", orderResponse.data.productId);
                                attrs.put("by_coin_product_name", orderResponse.data.productName);
                                attrs.put("by_coin_product_price", orderResponse.data.productPrice);
                                AnalyticsEvents.reportEvent("by_coin_pay_page", attrs);
                                LaunchActivity.startPayment(activity, orderResponse.data.orderId, String.valueOf(orderResponse.data.productId),
                                        orderResponse.data.productName, String.valueOf(orderResponse.data.productPrice), orderResponse.data.notify_url, null, "", "", 2);
                            }
                        });
                    }
                }
            };
            couponPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(SdkApiClient.getInstance().getCouponNoticeUrl());
                }
            });
            exchangeView = (CouponExchangeView) couponPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_exchange_view);
            couponList = (MuMuLinearListView) couponPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_list);
            couponPlaceHolder = couponPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_place_holder);
            couponLoading = (LoadingView) couponPanel.findViewById(com.obbedex.services.R.id.mumu_sdk_uc_coupon_loading);
            // A freshly exchanged coupon goes to the top of the list, and the placeholder is
            // recomputed because the list may have been empty before.
            exchangeView.setExchangeListener(new CouponExchangeView.ExchangeListener() {
                @Override
                public void onExchanged(CouponResponse.Coupon coupon) {
                    couponAdapter.addItemFirst(coupon);
                    couponPlaceHolder.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    couponList.refreshViews();
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Read on every onCreateView, after the reuse branch, so a re-created view still sees the
        // current arguments.
        tabChoice = getArguments().getString("config_tab_choice");
        return rootView;
    }

    private interface CoinChoiceListener {
        void onChoice(RechargeResponse.RechargeChoice choice);

        void onCustomLevel(int rate);
    }

    /**
     * Shows one cell per recharge choice plus one trailing cell for a custom amount.
     */
    private class CoinChoiceAdapter extends BaseAdapter {
        private ArrayList<RechargeResponse.RechargeChoice> choices;

        private CoinChoiceListener listener;

        private ImageLoader imageLoader;
        private ImageLoader.DisplayOptions displayOptions;

        public CoinChoiceAdapter(ArrayList<RechargeResponse.RechargeChoice> choices, long rate, CoinChoiceListener listener) {
            this.choices = choices;
            this.listener = listener;
            this.imageLoader = new ImageLoader(getActivity());
            // Labels are loaded as cached, circle-cropped images into each cell's activity icon.
            this.displayOptions = new ImageLoader.DisplayOptions().setCache(true).setCircle(true);
        }

        @Override
        public int getCount() {
            // One extra cell for the custom amount: 6 choices give 7 cells, and position 6 is the
            // custom one.
            return this.choices.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The custom cell has no choice object, so the string "custom" stands in as its item.
            return (position < this.choices.size()) ? choices.get(position) : "custom";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so both branches set the visibility of the normal and
            // custom parts, and the click listener is bound again on every call.
            if (convertView == null) {
                convertView = View.inflate(getContext(), com.obbedex.services.R.layout.mumu_sdk_coin_choice_item, null);
            }
            TextView price = (TextView) convertView.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choice_price);
            TextView coins = (TextView) convertView.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choice_coins);
            TextView custom = (TextView) convertView.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choice_custom);
            View normalUi = convertView.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choice_normal);
            final ImageView activityIv = (ImageView) convertView.findViewById(com.obbedex.services.R.id.mumu_sdk_coin_choice_activity_iv);

            if (position < choices.size()) {
                normalUi.setVisibility(View.VISIBLE);
                custom.setVisibility(View.INVISIBLE);
                final RechargeResponse.RechargeChoice choice = choices.get(position);
                // Price is shown with a trailing "元" and the coin count with the localized coin
                // unit.
                price.setText(String.format("%s元", choice.price));
                coins.setText(String.format("%s%s", choice.coins, getString(com.obbedex.services.R.string.mumu_sdk_coin_unit)));
                if (!TextUtils.isEmpty(choice.label)) {
                    activityIv.setVisibility(View.VISIBLE);
                    // The choice's label is passed to the image loader as the image source for the
                    // icon.
                    imageLoader.displayImage(choice.label, activityIv, displayOptions);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChoice(choice);
                    }
                });
            } else {
                custom.setVisibility(View.VISIBLE);
                normalUi.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // rate resolves to the fragment's field, the value stored by the latest
                        // loadCoinChoices result.
                        listener.onCustomLevel(rate);
                    }
                });
            }
            return convertView;
        }
    }
}
