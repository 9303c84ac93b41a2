/*
 * Shows the user's messages four to a page, with previous and next buttons. On creation it shows
 * notices cached for the current uid and then asks the server for more, or runs a first full load
 * when nothing is cached. loadMessages merges each response into the shared messages list, saves
 * the resulting page through UserManager and calls refreshViews, which redraws the indicator,
 * buttons and adapter. The loading flag keeps a second fetch from starting while one is running,
 * and the adapter reads pageIndex to pick its slice of messages.
 */
package com.obbedex.services.external.hex;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageFragment extends BaseFragment implements BackPressListener2 {
    private View progressView;
    private View refreshLayout;
    private View emptyView;
    private View contentLayout;
    private TextView pageIndicator;
    private View nextButton;
    private View prevButton;
    /**
     * Every fetched message in list order; refreshes put their results in front and next-page
     * fetches append, and the adapter shows one four-item slice of it.
     */
    private ArrayList<MessageList.Message2> messages = new ArrayList<>();
    private MessageListAdapter adapter;
    /**
     * One-based page number; page n covers indexes 4(n-1) to 4n-1 of messages.
     */
    private int pageIndex = 1;
    /**
     * Set once a next-page fetch returns nothing; the next button then stops fetching and is
     * disabled once the cached pages run out.
     */
    private boolean noMoreMessages;
    /**
     * True while a fetch is in flight; loadMessages drops any call made meanwhile.
     */
    private boolean loading;

    /**
     * Last page built from a server response; saved again when a row's red dot is cleared.
     */
    private NoticeList currentPage;

    public MessageFragment() {
        super();
        noMoreMessages = false;
        loading = false;
    }

    private class MessageListAdapter extends BaseAdapter {
        private SimpleDateFormat sdf =
                new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        private ShapeDrawable redotDrawable = new ShapeDrawable();

        MessageListAdapter() {
            redotDrawable.setShape(new OvalShape());
            redotDrawable.getPaint().setColor(getResources().
                    getColor(R.color.mumu_sdk_global_scarlet));
            int height = getResources().
                    getDimensionPixelSize(R.dimen.mumu_sdk_uc_message_redot);
            // Bounds are centred vertically on zero, e.g. a height of 10 gives top -5 and bottom
            // 5.
            redotDrawable.setBounds(0, -height / 2, height, height / 2);
        }

        @Override
        public int getCount() {
            // A full page returns 4, otherwise the remainder: with 10 messages page 3 shows 10 - 8
            // = 2, and an empty list on page 1 shows 0.
            if (pageIndex * 4 <= messages.size()) {
                return 4;
            } else {
                return messages.size() - (4 * (pageIndex - 1));
            }
        }

        @Override
        public MessageList.Message2 getItem(int position) {
            // Position is offset by the items on earlier pages, e.g. row 1 of page 2 is index 5 of
            // messages.
            return messages.get(4 * (pageIndex - 1) + position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.mumu_sdk_uc_message_item, parent, false);
            }
            MessageList.Message2 item = getItem(position);
            // A type of 1 gets the system label; any other value gets the user label.
            boolean isSysMsg = item.getMsgType() == 1;
            TextView typeView = (TextView) convertView.findViewById
                    (R.id.mumu_sdk_uc_message_type);
            typeView.setText(isSysMsg ? R.string.mumu_sdk_user_center_message_sys
                    : R.string.mumu_sdk_user_center_message_user);

            TextView titleView = (TextView) convertView.findViewById
                    (R.id.mumu_sdk_uc_message_title);
            titleView.setText(item.getTitle());
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset
                    (R.dimen.mumu_sdk_uc_message_redot_margin));

            // Only a red-dot value of 2 draws the dot; clicking the row sets it to 1.
            if (item.getRedot() == 2) {
                titleView.setCompoundDrawables(null, null, redotDrawable, null);
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }

            TextView datView = (TextView) convertView.findViewById
                    (R.id.mumu_sdk_uc_message_dat);
            // createdTime is in seconds; the long literal makes the millisecond product a long
            // before Date receives it.
            datView.setText(sdf.format(new Date(item.getCreatedTime() * 1000L)));
            return convertView;
        }
    }

    /**
     * flushType 1 refreshes and puts results in front, flushType 2 appends; callers pass 0 for a
     * first load, the first cached id for a refresh and the last cached id for a next page.
     */
    private void loadMessages(final int msgId, final int flushType) {
        if (loading) {
            return;
        }
        // Set before the request, so calls made while it is running return at once.
        loading = true;

        SdkApiClient.getInstance().fetchMessages(msgId,
                flushType, new ResponseCallback<MessageList>(getActivity()) {
                    @Override
                    public void onFailure(int code, String msg) {
                        loading = false;
                        progressView.setVisibility(View.GONE);
                        // Only a failed first load shows the retry layout; other failures keep the
                        // cached content on screen.
                        if (msgId == 0 && flushType == 1) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshViews();
                        }
                    }

                    @Override
                    public void onData(MessageList data) {
                        loading = false;
                        progressView.setVisibility(View.GONE);
                        // An empty first load shows the empty view and leaves messages and the
                        // saved page unchanged.
                        if (msgId == 0 && flushType == 1
                                && (data.getItems() == null || data.getItems().size() <= 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            NoticeList page = NoticeList.convert(data);
                            page.setUid(UserManager.getInstance().getUid());

                            ArrayList<MessageList.Message2> items = page.getItems();
                            // A null item list is replaced with an empty one so the merges below
                            // never see null.
                            if (items == null) {
                                items = new ArrayList<>();
                                page.setItems(items);
                            }

                            if (flushType == 1) {
                                // A flush value of 1 in the response makes the new items the whole
                                // list; any other value appends the cached messages after them.
                                if (data.getFlush() != 1) {
                                    items.addAll(messages);
                                }
                                messages = items;
                            } else if (flushType == 2) {
                                // An empty next page sets noMoreMessages, and the saved page then
                                // holds the whole merged list.
                                if (items.size() <= 0) {
                                    noMoreMessages = true;
                                } else {
                                    messages.addAll(items);
                                }
                                page.setItems(messages);
                            }

                            // The merged page is stored per uid so the next opening can show it
                            // before any fetch.
                            currentPage = page;
                            UserManager.getInstance().saveNotices(currentPage);

                            refreshViews();
                        }
                    }
                });
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    private void refreshViews() {
        contentLayout.setVisibility(View.VISIBLE);

        pageIndicator.setText(String.valueOf(pageIndex));

        prevButton.setEnabled(pageIndex != 1);
        // Next stays enabled while cached messages go beyond this page, or while more may be
        // fetched and no fetch is running; with 8 messages on page 2 and noMoreMessages set, it is
        // disabled.
        nextButton.setEnabled(pageIndex * 4 < messages.size()
                || (!noMoreMessages && !loading));

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after navigating back.
        activity.navigateBack();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity.setContainerSize(getResources().getDimensionPixelOffset
                        (R.dimen.mumu_sdk_uc_dialog_width),
                getResources().getDimensionPixelOffset
                        (R.dimen.mumu_sdk_uc_dialog_height));
        View view = inflater.inflate(R.layout.mumu_sdk_uc_message, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(
                R.id.mumu_sdk_feedback_title_bar_view);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishSafely();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.navigateBack();
            }
        }, getString(R.string.mumu_sdk_user_center_message_title));

        progressView = view.findViewById(R.id.mumu_sdk_uc_message_progress);

        refreshLayout = view.findViewById(R.id.mumu_sdk_uc_message_refresh_layout);
        refreshLayout.findViewById(R.id.mumu_sdk_uc_message_refresh).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        // Retry repeats the first full load with the spinner shown.
                        loadMessages(0, 1);
                    }
                });

        emptyView = view.findViewById(R.id.mumu_sdk_uc_message_empty_layout);
        contentLayout = view.findViewById(R.id.mumu_sdk_uc_message_layout);

        ListView listView = (ListView) view.findViewById(R.id.mumu_sdk_uc_message_list);
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = SdkApiClient.getInstance().
                        messagesUrl(adapter.getItem(position).getId());
                activity.showFragmentOptional(WebLinkFragment.newInstance(url), true);
                // A red dot of 2 becomes 1 and the page is saved, so the dot stays cleared the
                // next time the list opens.
                if (adapter.getItem(position).getRedot() == 2) {
                    adapter.getItem(position).setRedot(1);
                    UserManager.getInstance().saveNotices(currentPage);
                }
            }
        });

        pageIndicator = (TextView) view.findViewById(R.id.mumu_sdk_message_indicator_number);
        pageIndicator.setText(String.valueOf(pageIndex));

        prevButton = view.findViewById(R.id.mumu_sdk_message_indicator_pre);
        // Both buttons start disabled until refreshViews sets them from the data.
        prevButton.setEnabled(false);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                --pageIndex;
                refreshViews();
            }
        });

        nextButton = view.findViewById(R.id.mumu_sdk_message_indicator_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++pageIndex;

                // Load the next batch when the new page reaches the end of the cached list
                if (pageIndex * 4 >= messages.size() & !noMoreMessages) {
                    // The last cached id is passed with flushType 2 so the results are appended
                    // after it.
                    loadMessages(messages.get(messages.size() - 1).getId(), 2);
                }

                // maxIndex is the number of pages the cached list fills, rounded up: 9 messages
                // give 2 + 1 = 3.
                int maxIndex = messages.size() / 4 +
                        ((messages.size() % 4 > 0) ? 1 : 0);
                // The clamp keeps pageIndex between 1 and maxIndex, so with 8 cached messages a
                // click to page 3 falls back to 2 unless the fetch has already grown the list; an
                // empty list clamps to 1.
                pageIndex = Math.max(1, Math.min(pageIndex, maxIndex));
                refreshViews();
            }
        });

        NoticeList page = UserManager.getInstance().loadNotice(
                UserManager.getInstance().getUid());
        // Cached notices for this uid are shown at once, then a refresh from the first cached id
        // merges its results in front.
        if (page != null && page.getItems() != null && page.getItems().size() > 0) {
            messages = page.getItems();

            refreshViews();

            loadMessages(messages.get(0).getId(), 1);
        } else {
            // With nothing cached a first full load runs, and an empty result shows the empty
            // view.
            loadMessages(0, 1);
        }

        EventTracker.trackFunctionPageView("消息");
        return view;
    }


}
