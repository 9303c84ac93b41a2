/*
 * Builds one row of a saved-account list: it inflates the row layout into itself, resizes its
 * parts through UiScale, and shows a ShareLoginInfo either as masked mobile plus ID or as ID
 * alone. The owner wires a row with setSelectListener, setRemoveListener and
 * setMuMuVerticalScrollBar, then calls bind for each item it shows. A click on the row or on its
 * remove button passes the bound account to the matching listener. Hover on either view toggles
 * the row's selected state, and attaching or detaching the row asks the scroll bar to update its
 * visibility.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ShareLoginInfo;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuVerticalScrollBar;

public class AccountItemView extends RelativeLayout {

  /**
   * Value returned by inflate. Because the layout is attached to this view, inflate returns this
   * view itself, so the background, height, click handler and selected state all land on the row.
   */
  private View root;
  private TextView firstText;
  private TextView secondText;
  private View removeButton;
  /**
   * Set by the adapter for new rows. While it is null, attach and detach skip the refresh.
   */
  private MuMuVerticalScrollBar scrollBar;
  /**
   * Account from the most recent bind. It is null until then, and both click handlers do nothing
   * while it is null.
   */
  private ShareLoginInfo account;
  private OnSelectListener selectListener;
  private OnRemoveListener removeListener;

  public interface OnSelectListener {

    void onSelect(ShareLoginInfo account);
  }

  public interface OnRemoveListener {

    void onRemove(ShareLoginInfo account);
  }

  public AccountItemView(Context context) {
    super(context);
    this.root = null;
    this.firstText = null;
    this.secondText = null;
    this.removeButton = null;
    this.scrollBar = null;
    this.account = null;
    this.selectListener = null;
    this.removeListener = null;
    // Runs after every field has been nulled, so initViews fills them in from a clean state. An
    // exception while inflating is only logged, and any view not yet found stays null; every later
    // use checks for null.
    init();
  }

  // 初始化视图
  private void init() {
    try {
      final Context context = getContext();
      initViews(context);
    } catch (final Exception e) {
      Logger.log(e);
    }
  }

  // 初始化视图
  private void initViews(Context context) {
    if (context == null) {
      return;
    }

    final LayoutInflater inflater = LayoutInflater.from(context);

    this.root = inflater.inflate(R.layout.mumu_sdk_share_login_item2, this, true);

    // Without an inflated root there is nothing to size or wire, so every field except root stays
    // null.
    if (this.root == null) {
      return;
    }

    final View image = root.findViewById(R.id.mumu_sdk_share_login_icon);
    final View textLayout = root.findViewById(R.id.mumu_sdk_share_login_desc);
    this.firstText = root.findViewById(R.id.mumu_sdk_share_login_first);
    this.secondText = root.findViewById(R.id.mumu_sdk_share_login_second);
    this.removeButton = root.findViewById(
        R.id.mumu_sdk_share_login_remove
    );

    // 尺寸
    final int removeButtonPadding = UiScale.scaleDimen(3);
    final int textLayoutMarginStart = UiScale.scaleDimen(12);
    final int removeButtonMarginEnd = UiScale.scaleDimen(16);
    final int descHeight = UiScale.scaleDimen(22);
    final int imageHeight = UiScale.scaleDimen(24);
    final int itemHeight = UiScale.scaleDimen(58);

    // 设置视图参数
    if (root != null) {
      // Existing params are kept and only their height is overridden. A fresh LayoutParams, which
      // resolves to RelativeLayout.LayoutParams here, is made only when the inflated view has
      // none.
      ViewGroup.LayoutParams params = root.getLayoutParams();
      if (params != null) {
        params.height = itemHeight;
      } else {
        params = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, itemHeight
        );
      }
      root.setLayoutParams(params);
      root.setBackgroundResource(R.drawable.mumu_sdk_bg_share_login);

      // 设置点击事件
      ViewUtils.setClickListener(root, new ViewUtils.ActionCallback() {
        @Override
        public void execute() {
          if (selectListener != null && account != null) {
            selectListener.onSelect(account);
          }
        }
      });
      // Returning false keeps View.onHoverEvent running. That method updates isHovered(), which
      // the delayed check in handleHover reads.
      root.setOnHoverListener(new OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
          handleHover(event);
          return false;
        }
      });
    }

    if (image != null) {
      ViewGroup.LayoutParams params = image.getLayoutParams();
      // The icon is resized only when its params support margins; otherwise the layout's own size
      // is kept. Its start margin uses the same value as its width and height.
      if (params instanceof MarginLayoutParams) {
        params.width = imageHeight;
        params.height = imageHeight;
        MarginLayoutParams marginParams = (MarginLayoutParams) params;
        marginParams.setMarginStart(imageHeight);
        image.setLayoutParams(params);
      }
    }

    if (textLayout != null) {
      ViewGroup.LayoutParams params = textLayout.getLayoutParams();
      // Here LayoutParams means RelativeLayout.LayoutParams, the nested type inherited from the
      // parent class, so the margin is applied only when the text block's parent is a
      // RelativeLayout.
      if (params instanceof LayoutParams) {
        LayoutParams layoutParams = (LayoutParams) params;
        layoutParams.setMarginStart(textLayoutMarginStart);
        textLayout.setLayoutParams(params);
      }
    }

    if (firstText != null) {
      firstText.setMinHeight(imageHeight);
      UiScale.setScaledTextSize(firstText, 16);
    }

    if (secondText != null) {
      secondText.setMinHeight(descHeight);
      UiScale.setScaledTextSize(secondText, 14);
    }

    // 设置删除按钮
    if (removeButton != null) {
      ViewGroup.LayoutParams params = removeButton.getLayoutParams();
      if (params instanceof ViewGroup.MarginLayoutParams) {
        params.width = imageHeight;
        params.height = imageHeight;
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
        marginLayoutParams.setMarginEnd(removeButtonMarginEnd);
        removeButton.setLayoutParams(params);
      }

      // The padding is applied even when the size branch above was skipped.
      removeButton.setPadding(
          removeButtonPadding,
          removeButtonPadding,
          removeButtonPadding,
          removeButtonPadding
      );

      // 设置点击事件
      ViewUtils.setClickListener(removeButton, new ViewUtils.ActionCallback() {
        @Override
        public void execute() {
          if (removeListener != null && account != null) {
            removeListener.onRemove(account);
          }
        }
      });
      removeButton.setOnHoverListener(new OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
          handleHover(event);
          return false;
        }
      });
    }
  }

  /**
   * 处理悬停事件
   * @param event 动作
   */
  private void handleHover(MotionEvent event) {
    // Both views are needed: the exit check reads the hover state of each one.
    if (event == null || root == null || removeButton == null) {
      return;
    }

    final int action = event.getAction();

    if (action == MotionEvent.ACTION_HOVER_ENTER) {
      setItemSelected(true);
    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
      // The selection is not cleared at once. After 75 ms the row stays selected if either the row
      // or its remove button reports being hovered, so moving the pointer from one to the other
      // keeps the highlight.
      root.postDelayed(new Runnable() {
        @Override
        public void run() {
          setItemSelected(root.isHovered() || removeButton.isHovered());
        }
      }, 75);
    }
  }

  /**
   * 设置项目是否被选中
   * @param selected 是否被选中
   */
  private void setItemSelected(boolean selected) {
    if (root != null) {
      root.setSelected(selected);
    }
  }

  /**
   * 绑定项目与项目视图
   * @param account 账号信息
   */
  void bind(ShareLoginInfo account) {
    // The account is stored before the null check, so binding null turns both click handlers into
    // no-ops.
    this.account = account;

    if (account == null) {
      return;
    }

    String mobile = account.getMaskedMobile();
    // The choice of line follows the mobile. For example, with a masked mobile the first line
    // shows the mobile and the second shows "ID: " plus the uid. Without one, the second line is
    // hidden and the first shows the ID.
    boolean mobile_available = mobile != null && !TextUtils.isEmpty(mobile);

    ViewUtils.setViewVisibility(secondText,
        mobile_available ? View.VISIBLE : View.GONE);

    String uid = "ID: " + account.getUid();

    TextView targetView;
    if (mobile_available) {
      if (firstText != null) {
        firstText.setText(mobile);
      }
      targetView = secondText;
    } else {
      targetView = firstText;
    }
    if (targetView != null) {
      targetView.setText(uid);
    }
  }

  /**
   * 设置选择监听器
   * @param listener 选择监听器
   */
  void setSelectListener(OnSelectListener listener) {
    this.selectListener = listener;
  }

  /**
   * 设置移除监听器
   * @param listener 移除监听器
   */
  void setRemoveListener(OnRemoveListener listener) {
    this.removeListener = listener;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Attach and detach both ask the scroll bar to update, so it can react as rows enter or leave
    // the list.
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

  /**
   * Called once per new row by the adapter, before the row is attached.
   */
  void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
    this.scrollBar = scrollBar;
  }

}
