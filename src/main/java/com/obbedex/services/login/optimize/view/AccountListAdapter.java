/*
 * Keeps its own list of ShareLoginInfo and hands each entry to an AccountItemView, reusing a
 * recycled row when one is given. setItems replaces the whole list and removeItem drops one entry
 * by uid. Both notify the list view and then call updateVisibility on the shared scroll bar. New
 * rows get the scroll bar and both listeners once, and every later getView only rebinds them.
 */
package com.obbedex.services.login.optimize.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ShareLoginInfo;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Owned list. setItems copies the caller's entries in, so later changes to the caller's list
     * don't reach the adapter.
     */
    private final ArrayList<ShareLoginInfo> items = new ArrayList<>();
    private final MuMuVerticalScrollBar scrollBar;
    private final AccountItemView.OnSelectListener selectListener;
    private final AccountItemView.OnRemoveListener removeListener;

    public AccountListAdapter(MuMuVerticalScrollBar scrollBar,
      AccountItemView.OnSelectListener selectListener,
      AccountItemView.OnRemoveListener removeListener) {
    this.scrollBar = scrollBar;
    this.selectListener = selectListener;
    this.removeListener = removeListener;
  }

    /**
     * 移除一项账号
     * @param info 要移除的账号信息
     */
    public void removeItem(ShareLoginInfo info) {
        try {
            // Only the first entry with a matching uid is removed. A null info throws inside the
            // try once the list is non-empty, and that exception is only logged.
            int indexToRemove = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUid() == info.getUid()) {
                    indexToRemove = i;
                    break;
                }
            }
            if (indexToRemove != -1) {
                items.remove(indexToRemove);
                notifyDataSetChanged();
            }
            // The scroll bar is refreshed even when no entry matched.
            if (scrollBar != null) {
                scrollBar.updateVisibility();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * 设置下拉列表项
     * @param newItems 新的账号列表
     */
    public void setItems(List<ShareLoginInfo> newItems) {
        // A null list empties the adapter instead of failing.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
        if (scrollBar != null) {
            scrollBar.updateVisibility();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already carry the scroll bar and listeners, so only new rows are wired.
        // With neither a recyclable view nor a parent, null is returned.
        AccountItemView accountItemView = convertView instanceof AccountItemView ? (AccountItemView) convertView : null;
        if (accountItemView == null && parent != null) {
            accountItemView = new AccountItemView(parent.getContext());
            accountItemView.setMuMuVerticalScrollBar(scrollBar);
            accountItemView.setSelectListener(selectListener);
            accountItemView.setRemoveListener(removeListener);
        }
        Object item = getItem(position);
        if (item instanceof ShareLoginInfo && accountItemView != null) {
            accountItemView.bind((ShareLoginInfo) item);
        }
        return accountItemView;
    }
}
