/*
 * A ListView that asks a listener for more data once the user stops scrolling with the last row in
 * view. onScroll records the current item count, and onScrollStateChanged compares it with the
 * last visible position when scrolling goes idle, then adds a footer and calls onLoadMore. The
 * loading flag blocks repeat requests until the caller calls hideFooter, which clears the flag and
 * removes the footer again.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbedex.services.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

  public LoadMoreListView(Context context) {
    super(context);
    initView(context);
  }

  public LoadMoreListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private OnLoadMoreListener loadMoreListener;

  private View footerView;

  private int totalItemCount;

  private boolean loading = false;

  private void initView(Context context) {
    // Inflated without a parent, so the footer only appears once addFooterView runs in
    // onScrollStateChanged.
    footerView = LayoutInflater.from(context).inflate(R.layout.mumu_sdk_list_foot_view, null);
    setOnScrollListener(this);
  }

  public void hideFooter() {
    loading = false;
    removeFooterView(footerView);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Kept for the idle check: with 20 items the trigger needs the last visible position to be 19.
    this.totalItemCount = totalItemCount;
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    int lastVisibleItemNum = absListView.getLastVisiblePosition();
    if (!loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE
        && lastVisibleItemNum == totalItemCount - 1) {
      // Set before the listener runs, so another idle event during the same load cannot start a
      // second request.
      loading = true;
      addFooterView(footerView);
      if (loadMoreListener != null) {
        loadMoreListener.onLoadMore();
      }
    }
  }

  public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }


  /**
   * loading more data listener
   */
  public interface OnLoadMoreListener {

    /**
     * 加载下一页数据，在列表滚动到最后一项并停止滚动时触发。
     */
    void onLoadMore();

  }
}
