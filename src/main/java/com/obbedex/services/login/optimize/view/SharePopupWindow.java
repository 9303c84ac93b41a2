/*
 * Builds and shows a drop-down popup that lists account names as strings. create stacks three
 * views in a FrameLayout: a background view sized to the content, a list whose ShareLoginAdapter
 * works on a copy of the names, and a custom vertical scroll bar linked to that list. Each row is
 * a SharePopupItemView. Row clicks and remove clicks pass through the adapter's wrapper callback
 * to the caller's ShareLoginPopupCallback, and a removal also shrinks the background and refreshes
 * the scroll bar. The popup closes on a non-dragging tap in the list or a touch outside, and every
 * dismissal is reported through onDismiss.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {

  public interface ShareLoginPopupCallback {

    void onAccountRemoved(String account);

    void onAccountSelected(String account);

    void onDismiss();
  }

  /**
   * Vertical offset used by showBelow. create passes the scaled 8-unit margin.
   */
  private final int yOffset;

  public SharePopupWindow(int width, int height, int yOffset) {
    super(width, height);
    this.yOffset = yOffset;
  }

  /**
   * 创建分享登录窗口
   *
   * @param context   上下文
   * @param dataSet   账号数据列表
   * @param delegator 回调
   * @return 弹出式窗口
   */
  public static SharePopupWindow create(Context context, List<String> dataSet,
      ShareLoginPopupCallback delegator) {
    // A null context returns null. A null dataSet throws at size() inside the try, so create logs
    // it and also returns null.
    if (context == null) {
      return null;
    }

    try {
      int width = UiScale.scaleDimen(340);
      int height = UiScale.scaleDimen(300);
      int margin = UiScale.scaleDimen(8);
      int itemHeight = UiScale.scaleDimen(40);
      int viewPaddingTopBottom = UiScale.scaleDimen(8);

      FrameLayout frameLayout;
      View actionContainer;
      MuMuListView listView;

      // i is the list's total vertical padding and k the content height, capped at the popup
      // height. With scaled values 40 and 8, three accounts give 3*40+16 = 136, under the 300 cap,
      // while ten accounts give 416, which is capped to 300.
      int i = viewPaddingTopBottom * 2;
      int k = Math.min(height, (itemHeight * dataSet.size()) + i);

      // The window itself always uses the full height. Only the background view takes the smaller
      // content height k.
      final SharePopupWindow sharePopupWindow = new SharePopupWindow(width, height, margin);
      frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      actionContainer = new View(context);
      actionContainer.setLayoutParams(
          new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, k));
      actionContainer.setBackgroundResource(R.drawable.mumu_sdk_bg_share_popup);
      frameLayout.addView(actionContainer);

      MuMuVerticalScrollBar scrollBar = new MuMuVerticalScrollBar(context);
      final int minHeight = UiScale.scaleDimen(8);
      final int barHeight = UiScale.scaleDimen(118);

      // The bar is 8 scaled units wide and pinned to the end. Its top and bottom margins equal the
      // list padding, so its height is the popup height minus that padding.
      FrameLayout.LayoutParams layoutParamsBar = new FrameLayout.LayoutParams(
          minHeight, height - i
      );
      layoutParamsBar.gravity = Gravity.END;
      layoutParamsBar.topMargin = viewPaddingTopBottom;
      layoutParamsBar.bottomMargin = viewPaddingTopBottom;
      scrollBar.setLayoutParams(layoutParamsBar);
      scrollBar.createThumb(minHeight, barHeight);
      scrollBar.setScrollRate(0.5F);

      listView = new MuMuListView(context);
      listView.setLayoutParams(
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      listView.setOverScrollMode(MuMuListView.OVER_SCROLL_NEVER);
      listView.setAdapter(
          new ShareLoginAdapter(new ArrayList<>(dataSet), itemHeight,
              viewPaddingTopBottom, actionContainer, scrollBar,
              delegator));
      listView.setDivider(null);

      Resources resources = context.getResources();
      if (resources != null) {
        listView.setCacheColorHint(
            ResourcesCompat.getColor(resources, R.color.mumu_sdk_global_transparent,
                null));
      }
      // The built-in scroll bar is turned off because the custom bar added below takes its place.
      listView.setVerticalScrollBarEnabled(false);

      listView.setPadding(0, viewPaddingTopBottom, 0, viewPaddingTopBottom);
      listView.setOnTouchListener(new View.OnTouchListener() {
        // NaN marks that no press is being tracked. This lets a stray UP without a matching DOWN
        // count as a non-tap.
        private float downY = Float.NaN;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent == null) {
            return false;
          }
          // Returning false lets the row still receive the click; the popup is dismissed when a
          // touch in the list is released without dragging, so scrolling keeps it open.
          int action = motionEvent.getAction();
          if (action == MotionEvent.ACTION_DOWN) {
            downY = motionEvent.getY();
          } else if (action == MotionEvent.ACTION_CANCEL) {
            downY = Float.NaN;
          } else if (action == MotionEvent.ACTION_UP) {
            // A tap needs a recorded DOWN and less vertical movement than the touch slop. For
            // example, with a 24 px slop a 10 px move counts as a tap and dismisses the popup,
            // while a 40 px move counts as a scroll and keeps it open.
            boolean tap = !Float.isNaN(downY) && Math.abs(motionEvent.getY() - downY)
                < ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            downY = Float.NaN;
            try {
              if (tap && sharePopupWindow.isShowing()) {
                sharePopupWindow.dismiss();
              }
            } catch (Exception e) {
              Logger.log(e);
            }
          }
          return false;
        }
      });

      scrollBar.setListView(listView);
      // FrameLayout draws children in the order they are added, so the background sits under the
      // list and the scroll bar on top of it.
      frameLayout.addView(listView);
      frameLayout.addView(scrollBar);

      sharePopupWindow.setContentView(frameLayout);
      // With outside touches allowed and focus taken, a touch outside the popup dismisses it. The
      // listener below then reports each dismissal, whatever its cause, to the caller.
      sharePopupWindow.setOutsideTouchable(true);
      sharePopupWindow.setFocusable(true);
      sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          if (delegator != null) {
            delegator.onDismiss();
          }
        }
      });
      return sharePopupWindow;
    } catch (Exception e) {
      Logger.log(e);
    }
    return null;
  }

  /**
   * 在锚定视图的下方显示
   *
   * @param anchor 锚定视图
   */
  public void showBelow(final View anchor) {
    if (anchor == null) {
      return;
    }

    // View.post defers the showing to the anchor's message queue, so showAsDropDown runs after the
    // current pass rather than inside the caller's code.
    anchor.post(new Runnable() {
      @Override
      public void run() {
        try {
          showAsDropDown(anchor, 0, yOffset);
        } catch (Exception e) {
          Logger.log(e);
        }
      }
    });
  }

  /**
   * 分享登录弹窗的列表项
   */
  public static class SharePopupItemView extends RelativeLayout {

    private TextView nameView;
    private MuMuVerticalScrollBar scrollBar;
    private String account;
    private ShareLoginPopupCallback callback;

    public SharePopupItemView(Context context) {
      super(context);

      this.nameView = null;
      this.scrollBar = null;
      this.account = null;
      this.callback = null;

      init();
    }

    private void init() {
      try {
        Context context = getContext();
        initViews(context);
      } catch (Exception e) {
        Logger.log(e);
      }
    }

    private void initViews(Context context) {
      if (context == null) {
        return;
      }

      LayoutInflater inflater = LayoutInflater.from(context);

      // With attach set to true, inflate returns this view. The row background and the click
      // handler are therefore set on the item view itself.
      View view = inflater.inflate(R.layout.mumu_sdk_share_login_popup_item,
          (ViewGroup) this, true);

      if (view == null) {
        return;
      }

      nameView = view.findViewById(R.id.mumu_sdk_input_share_name);
      View removeView = view.findViewById(R.id.mumu_sdk_input_share_remove);
      int padding = UiScale.scaleDimen(5);
      int margin = UiScale.scaleDimen(7);
      int nameViewStartMargin = UiScale.scaleDimen(12);
      int removeViewSize = UiScale.scaleDimen(26);
      int candidateHeight = UiScale.scaleDimen(40);

      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Existing params are kept unchanged. Only when there are none does the row get match-parent
      // width and a scaled 40-unit height.
      if (layoutParams == null) {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            candidateHeight);
      }
      view.setLayoutParams(layoutParams);

      view.setBackgroundResource(R.drawable.mumu_sdk_bg_share_popup_item);

      // A click on the row passes its name to the adapter's wrapper callback as a selection.
      ViewUtils.setClickListener(view, new ViewUtils.ActionCallback() {
        @Override
        public void execute() {
          if (account != null && callback != null) {
            callback.onAccountSelected(account);
          }
        }
      });

      // Rows share one size: the name gets a 12-unit start margin and 16-unit text.
      if (nameView != null) {
        ViewGroup.LayoutParams nameViewLayoutParams = nameView.getLayoutParams();
        if (nameViewLayoutParams instanceof MarginLayoutParams) {
          ((MarginLayoutParams) nameViewLayoutParams).setMarginStart(nameViewStartMargin);
          nameView.setLayoutParams(nameViewLayoutParams);
        }
        UiScale.setScaledTextSize(nameView, 16);
      }

      // The remove view is resized and padded only when its params support margins, but its click
      // handler is set either way.
      if (removeView != null) {
        ViewGroup.LayoutParams removeViewLayoutParams = removeView.getLayoutParams();
        if (removeViewLayoutParams instanceof MarginLayoutParams) {
          removeViewLayoutParams.width = removeViewSize;
          removeViewLayoutParams.height = removeViewSize;
          ((MarginLayoutParams) removeViewLayoutParams).setMarginEnd(margin);
          removeView.setLayoutParams(removeViewLayoutParams);
          removeView.setPadding(padding, padding, padding, padding);
        }
        ViewUtils.setClickListener(removeView, new ViewUtils.ActionCallback() {
          @Override
          public void execute() {
            if (account != null && callback != null) {
              callback.onAccountRemoved(account);
            }
          }
        });
      }

    }

    /**
     * 设置账号信息
     *
     * @param account 账号信息
     */
    public void setAccount(String account) {
      // The name is stored for both click handlers, so a recycled row reports the account it was
      // last given.
      this.account = account;
      if (nameView != null) {
        nameView.setText(account);
      }
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (scrollBar != null) {
        scrollBar.updateVisibility();
      }
    }

    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (scrollBar != null) {
        scrollBar.updateVisibility();
      }
    }

    public void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
      this.scrollBar = scrollBar;
    }

    /**
     * 设置回调
     *
     * @param delegator 回调
     */
    public void setShareLoginPopupCallback(ShareLoginPopupCallback delegator) {
      this.callback = delegator;
    }
  }

  /**
   * 分享登录弹窗的适配器
   */
  public static class ShareLoginAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the names. Removals change only this list.
     */
    private final ArrayList<String> dataSet;

    /**
     * size is the row height and padding the list's top and bottom padding. Both are used to
     * recompute the background height after a removal.
     */
    private final int size;

    private final int padding;

    /**
     * The background view sized in create. removeAccount shrinks it to fit the remaining rows.
     */
    private final View container;

    private final MuMuVerticalScrollBar scrollBar;

    private final ShareLoginPopupCallback delegator;

    public ShareLoginAdapter(ArrayList<String> dataSet, int size, int padding,
        View container, MuMuVerticalScrollBar scrollBar,
        ShareLoginPopupCallback delegator) {
      this.dataSet = dataSet;
      this.size = size;
      this.padding = padding;
      this.container = container;
      this.scrollBar = scrollBar;
      this.delegator = delegator;
    }

    /**
     * 移除账号
     *
     * @param account 账号名称
     */
    public void removeAccount(String account) {
      try {
        if (dataSet == null) {
          return;
        }

        // Null entries are skipped and only the first equal name is removed. When nothing matches,
        // the method returns before any resize.
        int indexRemoveTarget = -1;
        for (int i = 0; i < dataSet.size(); i++) {
          if (dataSet.get(i) == null) {
            continue;
          }
          if (dataSet.get(i).equals(account)) {
            indexRemoveTarget = i;
            break;
          }
        }

        if (indexRemoveTarget != -1) {
          dataSet.remove(indexRemoveTarget);
          this.notifyDataSetChanged();
        } else {
          return;
        }

        if (container != null) {
          // The resize is posted to the container, so it runs on the container's queue after the
          // list has been notified.
          container.post(new Runnable() {
            @Override
            public void run() {
              try {
                // For example, with scaled values 40 and 8, removing one of five names shrinks the
                // background from 216 to 176. With ten names the background is capped at 300, and
                // after one removal 9*40+16 = 376 is not smaller, so it stays at 300.
                int height = ShareLoginAdapter.this.dataSet.size()
                    * ShareLoginAdapter.this.size
                    + ShareLoginAdapter.this.padding * 2;
                ViewGroup.LayoutParams layoutParams = ShareLoginAdapter.this.container.getLayoutParams();
                // The height is only ever reduced, never grown.
                if (layoutParams != null && height < layoutParams.height) {
                  layoutParams.height = height;
                  ShareLoginAdapter.this.container.setLayoutParams(layoutParams);
                }
                if (ShareLoginAdapter.this.scrollBar != null) {
                  ShareLoginAdapter.this.scrollBar.updateVisibility();
                }
              } catch (Exception e) {
                Logger.log(e);
              }
            }
          });
        }
      } catch (Exception e) {
        Logger.log(e);
      }
    }

    @Override
    public int getCount() {
      return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
      return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SharePopupItemView view = null;
      if (convertView instanceof SharePopupItemView) {
        view = (SharePopupItemView) convertView;
      } else {
        if (parent != null) {
          view = new SharePopupItemView(parent.getContext());
          view.setMuMuVerticalScrollBar(scrollBar);
          // Each new row gets a wrapper that forwards to the caller. On removal it also drops the
          // name locally, so the list updates without the caller resetting the data.
          view.setShareLoginPopupCallback(new ShareLoginPopupCallback() {
            @Override
            public void onAccountRemoved(String account) {
              if (delegator != null) {
                delegator.onAccountRemoved(account);
              }
              // The caller hears of the removal before the adapter changes its list.
              removeAccount(account);
            }

            @Override
            public void onAccountSelected(String account) {
              if (delegator != null) {
                delegator.onAccountSelected(account);
              }
            }

            @Override
            public void onDismiss() {
              if (delegator != null) {
                delegator.onDismiss();
              }
            }
          });
        }
      }

      // The bounds check returns a blank row, instead of throwing, for a position outside the
      // list.
      if (view != null && position >= 0 && position < dataSet.size()) {
        view.setAccount(dataSet.get(position));
      }
      return view;
    }
  }
}
