/*
 * Builds the bill page in code and wires it to OrderListPresenterImpl, which reports back through
 * the PagedListCallback methods. onCreateView creates a title bar, two tab labels, and a frame
 * holding the list, an empty text and a loading view, then selects tab 0 and asks the presenter
 * for the first load. A tab click calls presenter.onResult with that tab's index, and the list's
 * load-more calls presenter.onChanged with currentTab. Each reply selects its tab again, shows
 * either the list or the empty text, and hides the loading indicator. The system back key and the
 * title bar's back button both go to activity.navigateBack.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

import java.util.List;

/**
 * The wallet's bill page: coin orders (tab 0) and pay orders (tab 1), ten at a time, loaded by
 * OrderListPresenterImpl. Its views are built here.
 */
public class BillFragment extends BaseFragment implements PagedListCallback, BackPressListener2 {

    private static final String[] TAB_TITLES = {"友币订单", "支付订单"};

    private OrderListPresenterImpl presenter;
    private BillAdapter adapter;
    private LoadMoreListView listView;
    private LoadingView loadingView;
    private TextView emptyView;
    /**
     * Index i holds the label for TAB_TITLES[i]; both arrays have length 2.
     */
    private final TextView[] tabs = new TextView[2];
    /**
     * The tab whose rows are shown; load-more always pages this tab.
     */
    private int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 12dp converted to pixels. The title bar is four of these tall and each tab gets half of
        // one above and below; at density 2 that is 24 px, giving a 96 px bar and 12 px of tab
        // padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TitleBarView titleBar = new TitleBarView(getContext());
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_wallet_bill));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close first lets the activity handle a pending pay state, and the activity
                // finishes only when that call returns false.
                if (activity.handlePayStateBack()) {
                    return;
                }
                activity.finishSafely();
            }
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 4));

        LinearLayout tabLayout = new LinearLayout(getContext());
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so that each click listener keeps its own tab index.
            final int index = i;
            tabs[i] = new TextView(getContext());
            tabs[i].setText(TAB_TITLES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(0, padding / 2, 0, padding / 2);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight changes at once, before the presenter replies; the reply later
                    // calls selectTab again with its own index.
                    selectTab(index);
                    presenter.onResult(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly between the two tabs.
            tabLayout.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabLayout);

        FrameLayout content = new FrameLayout(getContext());
        listView = new LoadMoreListView(getContext());
        adapter = new BillAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reads currentTab at scroll time, so more rows load for whichever tab is
                // selected.
                presenter.onChanged(currentTab);
            }
        });
        content.addView(listView);
        emptyView = new TextView(getContext());
        emptyView.setText("暂无记录");
        emptyView.setGravity(Gravity.CENTER);
        // Hidden until onPageChanged shows it.
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView);
        loadingView = new LoadingView(getContext());
        loadingView.setGravity(Gravity.CENTER);
        // Added last, so it is drawn above the list and the empty text.
        content.addView(loadingView);
        // Height 0 with weight 1 gives the content frame all the space below the tabs.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        selectTab(0);
        // The listeners above read presenter only when they fire, so creating it after them is
        // enough; all the views and currentTab exist before it is asked to load.
        presenter = new OrderListPresenterImpl(getActivity(), this);
        presenter.onAction();
        return root;
    }

    private void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // The selected tab is fully opaque and the other is drawn at half alpha.
            tabs[i].setAlpha(i == index ? 1f : 0.5f);
        }
    }

    @Override
    public void onPagesLoaded(List<OrderRecord> items, int tabIndex) {
        selectTab(tabIndex);
        // The adapter receives the tab index together with the rows.
        adapter.setData(items, tabIndex);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onPageChanged(int tabIndex) {
        selectTab(tabIndex);
        // This reply hides the list and shows the empty text.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        // Also hides the list's footer, so a load-more indicator does not stay on screen after a
        // reply.
        listView.hideFooter();
    }

    /**
     * Answers whether the page is still shown; the presenter drops replies when it is not.
     */
    @Override
    public boolean hasNextPage() {
        return isAdded();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back key and leaves the navigation to the activity.
        activity.navigateBack();
        return true;
    }
}
