/*
 * Lets the user pick one coupon for an order and hands the result back to the target fragment.
 * onCreateView builds the list, the "no coupon" header row, the two tabs and the confirm button.
 * onActivityCreated then reads the price and the preselected coupon from the arguments, attaches
 * the adapter and calls loadCoupons. loadCoupons fetches the coupons from SdkApiClient and splits
 * them into usable and unusable lists, depending on whether the adapter holds a reason for each
 * id. The tab listener sets currentTab, and both the item clicks and the confirm button read it.
 * The confirm button turns the chosen coupon into price figures, and closeWithResult sends them
 * back and pops this fragment.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.CouponListResponse;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.OrderInfoResponse;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.view.LoadingView;

import java.util.ArrayList;

public class CouponSelectFragment extends BaseFragment implements BackPressListener2 {

    /**
     * Shared by both tabs; its items are swapped between usableCoupons and unusableCoupons as the
     * tab changes.
     */
    private CouponAdapter adapter;
    /**
     * Kept as a field so that a header left from an earlier view can be removed before a new one
     * is added.
     */
    private CouponNoneView couponHeader;
    private ListView listView;

    private TextView placeHolder;
    private LoadingView loadingView;

    private RadioGroup tabGroup;
    private Button confirmButton;

    /**
     * 0 until a tab is checked, 1 for the usable tab, 2 for the unusable tab.
     */
    private int currentTab;
    /**
     * Coupon tapped on the usable tab during this visit; null if nothing was tapped or the tapped
     * coupon was tapped again to deselect it.
     */
    private CouponResponse.Coupon selectedCoupon;
    /**
     * Order price in cents, taken from the "select_price" argument; every price figure below is
     * computed from it.
     */
    private int priceInCents = 0;
    /**
     * Holds the choice that is returned; it starts as the coupon passed in, or as the no-coupon
     * choice.
     */
    private OrderInfoResponse.CouponInfo selectedCouponInfo = new OrderInfoResponse.CouponInfo();
    /**
     * Becomes false on any list click, on either tab, even when the click selects nothing.
     */
    private boolean couponUntouched = true;

    private ArrayList<CouponResponse.Coupon> usableCoupons = new ArrayList<>(); //可用
    private ArrayList<CouponResponse.Coupon> unusableCoupons = new ArrayList<>(); //不可用


    public static CouponSelectFragment newInstance(String price, OrderInfoResponse.CouponInfo selectedCoupon) {
        Bundle args = new Bundle();
        args.putSerializable("select_coupon", selectedCoupon);
        args.putString("select_price", price);
        CouponSelectFragment fragment = new CouponSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The target fragment gets request code 2 with RESULT_OK only when result is true; the back
     * stack is popped in every case, so each exit path ends here.
     */
    private void closeWithResult(boolean result) {
        if (result && getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("select_coupon", selectedCouponInfo);
            intent.putExtra("select_price", priceInCents);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
        }

        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the tabs' space in the layout while loading.
        tabGroup.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    // 更新空页面该怎么加载
    private void updateEmptyState() {
        // With currentTab 0 the default branch runs, so the placeholder shows until a tab has been
        // chosen.
        boolean showEmpty = false;
        switch (currentTab) {
            case 1:
                // 选中 可用
                if (usableCoupons == null || usableCoupons.size() == 0) {
                    // The confirm button is shown only on a non-empty usable tab; the unusable tab
                    // always hides it.
                    confirmButton.setVisibility(View.GONE);
                    showEmpty = true;
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    layoutParams.setMargins(0, listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_top),
                            listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_right),
                            listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_bottom_no_empty));
                    listView.setLayoutParams(layoutParams);
                }
                break;
            case 2:
                // 选中 不可用
                confirmButton.setVisibility(View.GONE);
                if (unusableCoupons == null || unusableCoupons.size() == 0) {
                    showEmpty = true;
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    layoutParams.setMargins(0, listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_top),
                            listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_right),
                            listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_bottom_dis_usable_no_empty));
                    listView.setLayoutParams(layoutParams);
                }
                break;
            default:
                showEmpty = true;
                break;
        }
        // When the placeholder shows, the whole ListView is hidden, including the "no coupon"
        // header row.
        placeHolder.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    private void clearCoupons() {
        usableCoupons.clear();
        unusableCoupons.clear();
    }

    @Override
    public boolean onBackPressed() {
        // 点击后退不保存选中信息
        closeWithResult(false);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The price is converted to whole cents by rounding, so "12.34" becomes 1234. A price
        // string that does not parse throws NumberFormatException.
        priceInCents = (int) Math.round(Double.valueOf(getArguments().getString("select_price", "0")) * 100);
        Object obj = getArguments().getSerializable("select_coupon");
        // Anything that is not a CouponInfo, including a missing argument, falls back to the
        // no-coupon choice.
        if (obj instanceof OrderInfoResponse.CouponInfo) { // 进入界面默认选中优惠券
            selectedCouponInfo = (OrderInfoResponse.CouponInfo) obj;
        } else {
            // createNoCoupon reads priceInCents, so the price must be parsed before this line.
            selectedCouponInfo = createNoCoupon();  // 默认选中无优惠券
        }
        adapter = new CouponAdapter(getActivity(), true);
        adapter.setSelectedId(selectedCouponInfo.getCouponId());
        // The header is marked from whether the incoming choice has a coupon id.
        couponHeader.setSelect(!TextUtils.isEmpty(selectedCouponInfo.getCouponId()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                couponUntouched = false;
                // Header rows are subtracted so that the ListView position becomes an index into
                // the current tab's list.
                CouponResponse.Coupon coupon = getCouponAt(position - listView.getHeaderViewsCount());
                // Clicks on the unusable tab only clear couponUntouched; they never change the
                // selection.
                if (coupon != null && currentTab == 1) {
                    // Tapping the coupon that is already selected clears the selection, and
                    // tapping any other coupon selects it instead.
                    if (!TextUtils.isEmpty(adapter.getSelectedId()) && !TextUtils.isEmpty(coupon.getId()) && coupon.getId().equals(adapter.getSelectedId())) {
                        adapter.setSelectedId("");
                        selectedCoupon = null;
                    } else {
                        adapter.setSelectedId(coupon.getId());
                        selectedCoupon = coupon;
                    }

                }
            }
        });
        loadCoupons();
    }


    /**
     * Returns null when the position is outside the current tab's list. The position is an index
     * into that list; the caller takes the header rows off the ListView position.
     */
    private CouponResponse.Coupon getCouponAt(int position){
        CouponResponse.Coupon coupon = null;
        if (currentTab == 1 && usableCoupons != null && usableCoupons.size() > 0 && usableCoupons.size() > position) {
            coupon = usableCoupons.get(position);
        } else if (currentTab == 2 && unusableCoupons != null && unusableCoupons.size() > 0 && unusableCoupons.size() > position) {
            coupon = unusableCoupons.get(position);
        }
        return coupon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onActivityCreated, so adapter is still null while the views and listeners
        // are set up here.
        View view = inflater.inflate(R.layout.mumu_sdk_coupon_select, container, false);
        view.findViewById(R.id.mumu_sdk_coupon_selected_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回时不保存选中信息
                closeWithResult(false);
            }
        });

        listView = (ListView) view.findViewById(R.id.mumu_sdk_uc_coupon_select_list);
        placeHolder = (TextView) view.findViewById(R.id.mumu_sdk_uc_coupon_select_place_holder);
        confirmButton = (Button) view.findViewById(R.id.mumu_sdk_coupon_set_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example for a usable coupon: a price of 1000 cents with a 300-cent coupon
                // gives shouldPrice 700, deductPrice 300 and couponPar 300.
                int couponPar = 0; // 优惠面额
                int deductPrice = 0; // 抵扣金额
                int shouldPrice = 0; // 应付金额
                // This branch is taken when the screen opened with a preselected coupon that has
                // no unusable reason. The else branch covers no preselection, or a preselection
                // that has a reason.
                if (selectedCouponInfo != null && !TextUtils.isEmpty(selectedCouponInfo.getCouponId()) && !adapter.hasReason(selectedCouponInfo.getCouponId())) {
                    if (couponUntouched) {
                        // 未改动选择，不保存
                        closeWithResult(false);
                        return;
                    } else if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getId()) && !adapter.hasReason(selectedCoupon.getId())) {
                        // 选中其他可用优惠券
                        if (priceInCents - selectedCoupon.getValue() <= 0) {
                            // 若实付金额小于等于0则设为最小1分
                            shouldPrice = 1;
                            deductPrice = priceInCents - 1;
                        } else {
                            shouldPrice = priceInCents - selectedCoupon.getValue();
                            deductPrice = selectedCoupon.getValue();
                        }
                        couponPar = selectedCoupon.getValue();
                    } else if (!couponUntouched && selectedCoupon == null) {
                        // 选中其他不可用优惠券或无优惠券
                        selectedCouponInfo = createNoCoupon();
                        closeWithResult(true);
                        return;
                    } else {
                        // 选中不可用优惠券
                        closeWithResult(false);
                        return;
                    }
                } else { // 其他界面默认无选中优惠券
                    if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getId())  && !adapter.hasReason(selectedCoupon.getId())) {
                        // 选中可用优惠券
                        if (priceInCents - selectedCoupon.getValue() <= 0) {
                            // 若实付金额小于等于0则设为最小1分
                            shouldPrice = 1;
                            deductPrice = priceInCents - 1;
                        } else {
                            shouldPrice = priceInCents - selectedCoupon.getValue();
                            deductPrice = selectedCoupon.getValue();
                        }
                        couponPar = selectedCoupon.getValue();
                    } else { // 不可用
                        closeWithResult(false);
                        return;
                    }
                }
                // Both branches that reach this line have already checked that selectedCoupon is
                // non-null and has no unusable reason.
                selectedCouponInfo.setCouponId(selectedCoupon.getId());
                selectedCouponInfo.setDeductPrice(deductPrice);
                selectedCouponInfo.setCouponPar(couponPar);
                selectedCouponInfo.setShouldPay(shouldPrice);
                closeWithResult(true);
            }
        });

        loadingView = (LoadingView) view.findViewById(R.id.mumu_sdk_uc_coupon_select_loading);

        // The adapter is cleared first so that a header can be added on platform versions that
        // reject addHeaderView after setAdapter.
        listView.setAdapter(null);
        if (couponHeader != null) {
            listView.removeHeaderView(couponHeader);
        }
        couponHeader = new CouponNoneView(getActivity()).setClickListener(new CouponNoneView.NoneClickListener() {
            @Override
            public void onNoneSelected() {
                // Choosing "none" returns at once with a result and does not wait for the confirm
                // button.
                selectedCouponInfo = createNoCoupon();
                // adapter may still be null if this runs before onActivityCreated.
                if (adapter != null) {
                    adapter.setSelectedId(selectedCouponInfo.getCouponId());
                }
                couponHeader.setSelect(!TextUtils.isEmpty(selectedCouponInfo.getCouponId()));
                closeWithResult(true);
            }
        });
        // Not selectable as a list item: the header's own click listener handles the "none" choice.
        listView.addHeaderView(couponHeader, null, false);

        tabGroup = (RadioGroup) view.findViewById(R.id.mumu_sdk_coupon_selected_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int index = 0; index < radioGroup.getChildCount(); index++) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
                    radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                ((RadioButton) radioGroup.findViewById(i)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                if ((i == R.id.mumu_sdk_coupon_can_used)) {
                    Logger.log("TAG", "onCheckedChanged: 1");
                    currentTab = 1;
                    // An empty list leaves the adapter's previous items in place; updateEmptyState
                    // then hides the ListView, so those items are not seen.
                    if (usableCoupons != null && usableCoupons.size() > 0) {
                        adapter.setItems(usableCoupons);
                    }
                } else if (i == R.id.mumu_sdk_coupon_can_dis_used) {
                    Logger.log("TAG", "onCheckedChanged: 2");
                    currentTab = 2;
                    if (unusableCoupons != null && unusableCoupons.size() > 0) {
                        adapter.setItems(unusableCoupons);
                    }
                }
                updateEmptyState();
            }
        });
        // Checking the first tab through the listener sets currentTab to its value before any
        // coupons arrive.
        View tab = tabGroup.getChildAt(0);
        if (tab instanceof RadioButton) {
            ((RadioButton) tab).setChecked(true);
        }
        return view;
    }

    private OrderInfoResponse.CouponInfo createNoCoupon() {
        // The empty id marks "no coupon" throughout this class, and the full price is payable. For
        // example, a price of 1234 cents gives shouldPay 1234 and a deduction of 0.
        OrderInfoResponse.CouponInfo couponInfo = new OrderInfoResponse.CouponInfo();
        couponInfo.setCouponId("");
        couponInfo.setShouldPay(priceInCents);
        couponInfo.setDeductPrice(0);
        couponInfo.setCouponPar(0);
        return couponInfo;
    }

    /**
     * 获取优惠券可用列表
     */
    private void loadCoupons() {
        setLoading(true);
        // The current price and coupon id are both sent, so the server can judge each coupon
        // against this order.
        SdkApiClient.getInstance().fetchOrderCouponChoiceList(priceInCents, selectedCouponInfo.getCouponId(), new ResponseCallback<CouponListResponse>(getActivity()) {
            @Override
            public void onData(CouponListResponse data) {
                // The reply can arrive after the fragment is detached, and its views and activity
                // must not be touched then.
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
                clearCoupons();

                ArrayList<CouponResponse.Coupon> array = data.getCoupons();

                // Reasons must be set before the split, because hasReason reads them.
                adapter.setReasons(data.getReasons());

                if (array != null && !array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        CouponResponse.Coupon c = array.get(i);
                        if (adapter.hasReason(c.getId())) { // 有不可用原因的为不可用
                            unusableCoupons.add(c);
                        } else {
                            usableCoupons.add(c);
                        }
                    }
                    // The adapter is detached and attached again so the ListView rebuilds its rows
                    // from the refilled lists.
                    listView.setAdapter(null);
                    listView.setAdapter(adapter);
                }
                updateAdapterData();
                updateEmptyState();

            }

            @Override
            public void onFailure(int code, String error) {
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
                // On failure the "no coupon" header row is removed, so the list offers no choice.
                if (listView.getHeaderViewsCount() > 0 && couponHeader != null) {
                    listView.removeHeaderView(couponHeader);
                }
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                clearCoupons();
                updateEmptyState();
            }
        });
    }

    /**
     * Applies the freshly loaded list for whichever tab was checked while loading; an empty list
     * is skipped, as in the tab listener.
     */
    private void updateAdapterData() {
        if (currentTab == 1 && usableCoupons != null && usableCoupons.size() > 0 ) {
            adapter.setItems(usableCoupons);
        }else if (currentTab == 2 && unusableCoupons != null && unusableCoupons.size() > 0) {
            adapter.setItems(unusableCoupons);
        }
    }
}
