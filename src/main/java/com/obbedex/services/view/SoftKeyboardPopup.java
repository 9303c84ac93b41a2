/*
 * Measures the on-screen keyboard with a popup that has zero width and full height and uses
 * adjust-resize soft input, so its visible frame shrinks when the keyboard opens. On every global
 * layout it compares the current visible bottom with the largest bottom seen so far, and treats
 * the gap as keyboard height. The listener hears a new height only when it changes, and hears (0,
 * 0) once when the keyboard is judged closed.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SoftKeyboardPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View contentView; //PopupWindow的布局
    private final Rect visibleFrame = new Rect();
    /**
     * Largest visible bottom seen so far, taken as the keyboard-free baseline; it only ever grows.
     */
    private int    lastBottom;
    /**
     * Last height sent to the listener, used to skip repeats and to send the close event only
     * once.
     */
    private int lastKeyboardHeight = 0;
    private KeyboardHeightListener listener;

    public SoftKeyboardPopup(Activity activity) {
        super(activity);

        contentView = new View(activity);
        setContentView(contentView);
        try {
            // The constructor already registers the layout listener, so measuring starts as soon
            // as the popup is laid out.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            setWidth(0);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKeyboardListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }


    /**
     * 启用或停止对键盘高度的监听
     *
     * @param enable 是否启用监听
     */
    public void setListening(boolean enable) {
        //如果contentView为空，直接返回
        if (contentView == null) {
            return;
        }
        try {
            //通过contentView获取ViewTreeObserver
            ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
            //如果为null，直接返回
            if (viewTreeObserver == null) {
                return;
            }
            //判断当前是否需要启用监听
            if (enable) {
                //启用对键盘高度的监听
                viewTreeObserver.addOnGlobalLayoutListener(this);
            } else {
                //判断当前版本是否不低于API16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //移除对键盘高度的监听
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onGlobalLayout() {
        try {
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.bottom > lastBottom) {
                lastBottom = visibleFrame.bottom;
            }
            // For example, a baseline of 1080 and a current bottom of 600 give 480, which is more
            // than 1080 / 4 = 270, so the listener gets (480, 600).
            final int lastHeight = lastBottom - visibleFrame.bottom;
            // Gaps of a quarter of the baseline or less count as no keyboard, which keeps small
            // inset changes from reading as a keyboard.
            if (listener != null && lastBottom > 0 && lastHeight > lastBottom / 4) {
                // 高度未变化时不重复回调
                if (lastHeight == lastKeyboardHeight) {
                    return;
                }
                // 键盘弹出
                listener.onKeyboardHeightChanged(lastHeight, visibleFrame.bottom);
                lastKeyboardHeight = lastHeight;
            } else if (listener != null && lastKeyboardHeight != 0) {
                // 键盘关闭
                listener.onKeyboardHeightChanged(0, 0);
                lastKeyboardHeight = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int keyboardHeight, int visibleBottom);

    }

}
