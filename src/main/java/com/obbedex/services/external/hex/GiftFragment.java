/*
 * Shows the gift list screen. onCreateView wires the title bar and the reload button, then starts
 * loadGifts. loadGifts switches between the loading, list, placeholder and reload views, stores
 * the fetched gifts in giftList and attaches a fresh GiftAdapter that reads that field. Each row
 * shows the name, validity dates, content, code and instructions; expired gifts are dimmed and
 * lose their copy action. Each gift's more value holds whether its instructions can expand: a
 * one-shot GiftItemLayoutListener measures the row after its first layout, and bindItemView then
 * toggles the row between collapsed and expanded on tap.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 礼包列表
 */
public class GiftFragment extends BaseFragment implements BackPressListener2 {

    private ListView listView;
    private TextView placeHolderView;
    private LoadingView loadingView;
    private View reloadLayout;
    /**
     * Shared between loadGifts, which replaces it on each successful fetch, and GiftAdapter, which
     * reads it on every count and item lookup; it stays null until the first result arrives.
     */
    private ArrayList<GiftsResponse.Gift> giftList;
    private GiftAdapter adapter;

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mumu_sdk_gift_layout, container, false);

        TitleBarView titleBar =
                (TitleBarView) rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        // Close ends the host activity with a CANCELED pay result, while the back button below
        // only navigates back inside the host.
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResult(PayChannelUtil.PayResult.CANCELED);
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_gift_title));
        listView = (ListView) rootView.findViewById(R.id.mumu_sdk_gift_list);
        placeHolderView = (TextView) rootView.findViewById(R.id.mumu_sdk_gift_place_holder);
        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_gift_loading);
        reloadLayout = rootView.findViewById(R.id.mumu_sdk_gift_reload_layout);
        rootView.findViewById(R.id.mumu_sdk_gift_reload_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGifts();
                    }
                });

        // The first fetch starts as soon as the views are bound; the reload button repeats the
        // same call.
        loadGifts();

        return rootView;
    }

    public void loadGifts() {
        // Only the spinner stays visible while a request is in flight, so a retry from the reload
        // layout starts from the same state as the first load.
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        placeHolderView.setVisibility(View.GONE);

        SdkApiClient.getInstance().fetchGifts(new ActivityCallback<GiftsResponse>(getActivity()) {
            @Override
            public void handleResult(GiftsResponse result) {
                giftList = result.getGiftList();
                loadingView.setVisibility(View.GONE);
                // An empty result shows the placeholder text instead of the list; a result with
                // zero gifts leaves only placeholderView visible.
                placeHolderView.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(giftList.isEmpty() ? View.GONE : View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                // A new adapter is created for each successful load, so the list always renders
                // the giftList stored from the latest result.
                adapter = new GiftAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            public void showToast(String message) {
                // Instead of showing the message, this override reveals the reload layout and
                // hides the other views, leaving the reload button as the way to retry.
                reloadLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                placeHolderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adapter over the fragment's giftList field; it keeps no list of its own, so the count and
     * items follow whatever loadGifts last stored.
     */
    public final class GiftAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private SimpleDateFormat dateFormat; // 显示日期

        private GiftAdapter() {
            inflater = LayoutInflater.from(getActivity());
            dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        }

        /**
         * Gift times are in seconds and are scaled to milliseconds for Date, so 1500 becomes
         * 1500000 ms, then formatted with the pattern and default locale set in the constructor.
         */
        private String formatDate(long time) {
            return dateFormat.format(new Date(time * 1000));
        }

        @Override
        public int getCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public GiftsResponse.Gift getItem(int position) {
            return giftList == null ? null : giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final GiftItemViewHolder holder;
            // Reuses the holder when the recycled row carries one as its tag; otherwise inflates a
            // new row and looks up each child view once.
            if (view != null && view.getTag() instanceof GiftItemViewHolder) {
                holder = (GiftItemViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.mumu_sdk_gift_item, parent, false);
                holder = new GiftItemViewHolder();
                holder.itemView = view.findViewById(R.id.mumu_sdk_gift_item_layout);
                holder.titleText = (TextView) view.findViewById(R.id.mumu_sdk_gift_item_title);
                holder.dataText = (TextView) view.findViewById(R.id.mumu_sdk_gift_item_data);
                holder.contentText = (TextView) view.findViewById(R.id.mumu_sdk_gift_item_content);
                holder.instructionsText =
                        (TextView) view.findViewById(R.id.mumu_sdk_gift_item_instructions);
                holder.outdatedIcon = (ImageView) view.findViewById(R.id.mumu_sdk_gift_item_outdated);
                holder.moreIcon = (ImageView) view.findViewById(R.id.mumu_sdk_gift_item_more);
                holder.codeText = (TextView) view.findViewById(R.id.mumu_sdk_gift_item_code);
                holder.copyText = (TextView) view.findViewById(R.id.mumu_sdk_gift_item_copy);
            }

            // getItem returns null only while giftList is null, and then the row is returned
            // without binding.
            final GiftsResponse.Gift gift = getItem(position);
            if (gift != null) {
                holder.titleText.setText(gift.getName());
                holder.dataText.setText(String.format(getString(R.string.mumu_sdk_gift_valid_time),
                        formatDate(gift.getBeginUseTime()), formatDate(gift.getExpiredTime())));
                holder.contentText.setText(gift.getContent());
                // The code is captured in a final local so each bind installs a copy listener
                // holding this row's own code.
                final String sn = gift.getSn();
                holder.codeText.setText(String.format(getString(R.string.mumu_sdk_gift_code), sn));
                holder.copyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cbm =
                                (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", sn);
                        // The clipboard service lookup can yield null, in which case nothing is
                        // copied but the copied toast is still shown.
                        if (cbm != null) {
                            cbm.setPrimaryClip(clip);
                        }
                        ToastUtils.showPlain(getActivity(),
                                getString(R.string.mumu_sdk_gift_copied));
                    }
                });

                // Expired gifts hide the copy action, show the outdated icon and switch every text
                // to the half-opacity colors; active gifts get the opposite values, which recycled
                // rows need.
                boolean isOutdated = gift.isExpired();
                holder.copyText.setVisibility(isOutdated ? View.GONE : View.VISIBLE);
                holder.outdatedIcon.setVisibility(isOutdated ? View.VISIBLE : View.GONE);
                int grayColor = getResources().getColor(isOutdated ? R.color.mumu_sdk_global_black_50 : R.color.mumu_sdk_global_black);
                holder.titleText.setTextColor(getResources().getColor(isOutdated ? R.color.mumu_sdk_global_brand_light_50 : R.color.mumu_sdk_global_brand_light));
                holder.dataText.setTextColor(grayColor);
                holder.contentText.setTextColor(grayColor);
                holder.instructionsText.setTextColor(grayColor);
                holder.codeText.setTextColor(grayColor);
                // Instructions are set before bindItemView so that any layout listener it attaches
                // measures the current text.
                holder.instructionsText.setText(gift.getInstructions());
                bindItemView(holder, gift);
            }

            return view;
        }

    }

    /**
     * Binds the expand state stored in gift.getMore(): 0 means not yet measured, 1 means the text
     * fits, 2 means collapsed to one line with a more icon, 3 means expanded with a less icon.
     * Tapping an expandable row flips between 2 and 3 and rebinds; values outside 0 to 3 change
     * nothing. Because the state lives on the gift, a recycled row shows the same state when that
     * gift is bound again.
     */
    public static void bindItemView(final GiftItemViewHolder holder, GiftsResponse.Gift gift) {
        if (holder == null || gift == null) {
            return;
        }
        switch (gift.getMore()) {
            case 0: // fall through
            case 1:
                // States 0 and 1 clear the tags and the click listener, so a row recycled from an
                // expandable gift stops toggling.
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.moreIcon.setTag(null);
                holder.itemView.setTag(null);
                holder.itemView.setOnClickListener(null);
                // Only the first bind measures; once the listener stores 1 or 2, later binds go
                // straight to that state.
                if (gift.getMore() == 0) { // 第一次绑定，需判断是否溢出
                    holder.instructionsText.addOnLayoutChangeListener(new GiftItemLayoutListener(holder, gift));
                }
                break;
            case 2:
                holder.instructionsText.setSingleLine(true);
                holder.moreIcon.setTag(gift);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(R.drawable.mumu_sdk_gift_item_more_bg);
                // The click handler reads the holder and gift back from the tags rather than the
                // captured parameters, so it acts on whichever gift the row is currently bound to.
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof GiftItemViewHolder) {
                            GiftItemViewHolder iHolder = (GiftItemViewHolder) v.getTag();
                            if (iHolder.moreIcon != null && iHolder.moreIcon.getTag() instanceof GiftsResponse.Gift) {
                                GiftsResponse.Gift iGift = (GiftsResponse.Gift) iHolder.moreIcon.getTag();
                                // Collapsed state 2 becomes expanded state 3; rebinding turns off
                                // single-line mode and swaps the icon to less.
                                iGift.setMore((byte) 3);
                                bindItemView(iHolder, iGift);
                            }
                        }
                    }
                });
                break;
            case 3:
                holder.instructionsText.setSingleLine(false);
                holder.moreIcon.setTag(gift);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(R.drawable.mumu_sdk_gift_item_less_bg);
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof GiftItemViewHolder) {
                            GiftItemViewHolder iHolder = (GiftItemViewHolder) v.getTag();
                            if (iHolder.moreIcon != null && iHolder.moreIcon.getTag() instanceof GiftsResponse.Gift) {
                                GiftsResponse.Gift iGift = (GiftsResponse.Gift) iHolder.moreIcon.getTag();
                                // Expanded state 3 returns to collapsed state 2, and rebinding
                                // restores single-line mode and the more icon.
                                iGift.setMore((byte) 2);
                                bindItemView(iHolder, iGift);
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * One-shot layout listener that decides whether a gift's instructions overflow one line, then
     * hands the result to bindItemView.
     */
    public static final class GiftItemLayoutListener implements View.OnLayoutChangeListener {

        private GiftItemViewHolder holder;
        private GiftsResponse.Gift gift;

        GiftItemLayoutListener(GiftItemViewHolder holder, GiftsResponse.Gift gift) {
            this.holder = holder;
            this.gift = gift;
        }

        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4,
                                   int i5, int i6, int i7) {
            if (holder != null && gift != null) {
                TextView instructionsText = holder.instructionsText;
                // Removed first, because the rebind below can change single-line mode and cause
                // another layout that would otherwise measure again.
                instructionsText.removeOnLayoutChangeListener(this);
                float layoutWidth = instructionsText.getWidth();
                String content = instructionsText.getText().toString();
                // Compares the view width with the width the whole text needs on one line; a 300
                // px view with text measuring 420 px gives state 2, while text measuring 250 px
                // gives state 1.
                float measuredWidth = instructionsText.getPaint().measureText(content);
                boolean isOutflow = layoutWidth < measuredWidth;
                gift.setMore(isOutflow ? (byte) 2 : (byte) 1);
                bindItemView(holder, gift);
            }
            // Clearing both references means the listener holds neither the holder nor the gift
            // after it has fired.
            holder = null;
            gift = null;
        }

    }

    /**
     * Caches a row's child views; bindItemView also stores the holder in itemView's tag and the
     * gift in moreIcon's tag so its click handlers can find them.
     */
    private static final class GiftItemViewHolder {

        private View itemView;
        private ImageView outdatedIcon;
        private ImageView moreIcon;
        private TextView titleText;
        private TextView dataText;
        private TextView contentText;
        private TextView instructionsText;
        private TextView codeText;
        private TextView copyText;

    }

}
