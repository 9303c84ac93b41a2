/*
 * Static helpers for the SDK screens: look up a pixel size by key from a large or small dimen set,
 * size and style an input row with its captcha button, build rounded backgrounds, throttle clicks,
 * pass on text edits, hide the keyboard and read the screen size. adjustCaptchaLayout takes every
 * size it sets from getScaledDimen, and setClickListener is built on setThrottledClickListener.
 * The class keeps no state of its own; the only changing data is the last-click time held inside
 * each click listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

/**
 * All members are static and no instance is ever needed.
 */
public class ViewUtils {
    /**
     * getScaledDimen compares keys with equals, so a caller may pass an equal string instead of
     * these fields.
     */
    public static String KEY_TITLE_BACK_TEXT = "mumu_sdk_title_back_text";// 头部返回按钮的文字的字体尺寸
    public static String KEY_TITLE_BACK_TEXT_TO_ICON = "mumu_sdk_title_back_text_to_icon";// 返回按钮的icon距离字体的间距
    public static String KEY_SUBTITLE_TEXT_SIZE = "mumu_sdk_subtitle_text_size";// 子标题字体尺寸
    public static String KEY_SUBTITLE_MARGIN_BOTTOM = "mumu_sdk_subtitle_margin_bottom";// 子标题底部的间距
    public static String KEY_INPUT_EDITTEXT_HEIGHT = "mumu_sdk_input_edittext_height";// 输入框的高度
    public static String KEY_INPUT_EDITTEXT_TEXT_SIZE = "mumu_sdk_input_edittext_text_size";// 输入框输入字体的字号
    public static String KEY_INPUT_EDITTEXT_TEXT_MARGIN = "mumu_sdk_input_edittext_text_margin";// 输入框字体的间距
    public static String KEY_INPUT_EDITTEXT_RIGHT_BUTTON_WIDTH = "mumu_sdk_input_edittext_right_button_width";// 输入框右侧按钮的宽度
    public static String KEY_INPUT_EDITTEXT_SPACING = "mumu_sdk_input_edittext_spacing";// 输入框条目之间的间距
    public static String KEY_INPUT_SMS_BTN_WIDTH = "mumu_sdk_input_sms_btn_width";// 发送验证码按钮的宽度
    public static String KEY_INPUT_BUTTON_MARGIN = "mumu_sdk_input_button_margin";// 按钮和输入框的间距
    public static String KEY_INPUT_BIND_STATUS_PADDING_VERTICAL = "mumu_sdk_input_bind_status_padding_vertical";// 绑定状态条的上下padding
    public static String KEY_INPUT_BIND_STATUS_PADDING_HORIZONTAL = "mumu_sdk_input_bind_status_padding_horizontal";// 绑定状态条的左右padding

    /**
     * 根据key值获取对应的尺寸，true时使用large尺寸，否则使用small尺寸
     *
     * @return 返回单位为像素，key无效时返回-1
     */
    public static int getScaledDimen(Context context, String key, boolean forVerticalScreen) {
        // Stays -1 unless a key below matches; an unknown key falls through to the -1 return
        // without touching resources.
        int resId = -1;// dimen的id

        // The flag only picks the large or the small dimen set; both branches must list the same
        // keys, or a key added to one side returns -1 on the other.
        if (forVerticalScreen) {// 使用large的dimen id值
            // A null key throws NullPointerException here, because equals is called on the key
            // itself.
            if (key.equals(KEY_TITLE_BACK_TEXT)) {
                // Key names and resource names need not match; for example KEY_SUBTITLE_TEXT_SIZE
                // with true picks the subtitle_text_large dimen.
                resId = R.dimen.mumu_sdk_title_back_text_large;
            } else if (key.equals(KEY_TITLE_BACK_TEXT_TO_ICON)) {
                resId = R.dimen.mumu_sdk_title_back_text_to_icon_large;
            } else if (key.equals(KEY_SUBTITLE_TEXT_SIZE)) {
                resId = R.dimen.mumu_sdk_subtitle_text_large;
            } else if (key.equals(KEY_SUBTITLE_MARGIN_BOTTOM)) {
                resId = R.dimen.mumu_sdk_subtitle_margin_bottom_large;
            } else if (key.equals(KEY_INPUT_EDITTEXT_HEIGHT)) {
                resId = R.dimen.mumu_sdk_input_edittext_height_large;
            } else if (key.equals(KEY_INPUT_EDITTEXT_TEXT_SIZE)) {
                resId = R.dimen.mumu_sdk_input_edittext_text_size_large;
            } else if (key.equals(KEY_INPUT_EDITTEXT_TEXT_MARGIN)) {
                resId = R.dimen.mumu_sdk_input_edittext_text_margin_large;
            } else if (key.equals(KEY_INPUT_EDITTEXT_RIGHT_BUTTON_WIDTH)) {
                resId = R.dimen.mumu_sdk_input_edittext_right_button_width_large;

            } else if (key.equals(KEY_INPUT_EDITTEXT_SPACING)) {
                resId = R.dimen.mumu_sdk_input_edittext_spacing_large;
            } else if (key.equals(KEY_INPUT_SMS_BTN_WIDTH)) {
                resId = R.dimen.mumu_sdk_input_sms_btn_width_large;
            } else if (key.equals(KEY_INPUT_BUTTON_MARGIN)) {
                resId = R.dimen.mumu_sdk_input_button_margin_large;
            } else if (key.equals(KEY_INPUT_BIND_STATUS_PADDING_VERTICAL)) {
                resId = R.dimen.mumu_sdk_input_bind_status_padding_vertical_large;
            } else if (key.equals(KEY_INPUT_BIND_STATUS_PADDING_HORIZONTAL)) {
                resId = R.dimen.mumu_sdk_input_bind_status_padding_horizontal_large;
            }
        } else {
            if (key.equals(KEY_TITLE_BACK_TEXT)) {
                resId = R.dimen.mumu_sdk_title_back_text_small;
            } else if (key.equals(KEY_TITLE_BACK_TEXT_TO_ICON)) {
                resId = R.dimen.mumu_sdk_title_back_text_to_icon_small;
            } else if (key.equals(KEY_SUBTITLE_TEXT_SIZE)) {
                resId = R.dimen.mumu_sdk_subtitle_text_small;
            } else if (key.equals(KEY_SUBTITLE_MARGIN_BOTTOM)) {
                resId = R.dimen.mumu_sdk_subtitle_margin_bottom_small;
            } else if (key.equals(KEY_INPUT_EDITTEXT_HEIGHT)) {
                resId = R.dimen.mumu_sdk_input_edittext_height_small;
            } else if (key.equals(KEY_INPUT_EDITTEXT_TEXT_SIZE)) {
                resId = R.dimen.mumu_sdk_input_edittext_text_size_small;
            } else if (key.equals(KEY_INPUT_EDITTEXT_TEXT_MARGIN)) {
                resId = R.dimen.mumu_sdk_input_edittext_text_margin_small;
            } else if (key.equals(KEY_INPUT_EDITTEXT_RIGHT_BUTTON_WIDTH)) {
                resId = R.dimen.mumu_sdk_input_edittext_right_button_width_small;
            } else if (key.equals(KEY_INPUT_EDITTEXT_SPACING)) {
                resId = R.dimen.mumu_sdk_input_edittext_spacing_small;
            } else if (key.equals(KEY_INPUT_SMS_BTN_WIDTH)) {
                resId = R.dimen.mumu_sdk_input_sms_btn_width_small;
            } else if (key.equals(KEY_INPUT_BUTTON_MARGIN)) {
                resId = R.dimen.mumu_sdk_input_button_margin_small;
            } else if (key.equals(KEY_INPUT_BIND_STATUS_PADDING_VERTICAL)) {
                resId = R.dimen.mumu_sdk_input_bind_status_padding_vertical_small;
            } else if (key.equals(KEY_INPUT_BIND_STATUS_PADDING_HORIZONTAL)) {
                resId = R.dimen.mumu_sdk_input_bind_status_padding_horizontal_small;
            }
        }

        // The -1 from an unknown key is also what ViewGroup.LayoutParams reads as MATCH_PARENT, so
        // a caller that passes it straight into width or height gets a full-size view.
        if (resId == -1) {
            return -1;
        }

        // getDimension gives a float in pixels and the cast truncates it, so 17.9px becomes 17.
        return (int) context.getResources().getDimension(resId);
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity; returns null for an application
     * or service context, or when a wrapper has no base context.
     */
    public static Activity getActivity(Context context) {
        // Activity is itself a ContextWrapper, so this test must come before the unwrapping below,
        // or the walk would pass the activity and end at its base context.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext != null) {
                // Recursion depth equals the number of wrappers between the given context and the
                // activity.
                return getActivity(baseContext);
            }
        }

        return null;
    }

    /**
     * 创建渐变色背景样式
     */
    public static GradientDrawable createGradientBackground(Resources res, int startColor, int endColor, float radius) {
        try {
            // A new drawable is made on each call, so one caller's changes never reach another's
            // view.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);

            // A -1 in either color switches to a single solid fill using startColor, so a -1 start
            // color is looked up as a resource id.
            if (startColor == -1 || endColor == -1) {
                gd.setColor(res.getColor(startColor));
            } else {
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                // Both values are color resource ids, not ARGB ints; they are resolved here and
                // laid out left to right.
                gd.setColors(new int[]{res.getColor(startColor), res.getColor(endColor)});
            }

            // Eight values give the same x and y radius to all four corners.
            gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            return gd;
        } catch (Exception e) {
            // On any exception, such as an unknown color resource id, the result is a blank
            // drawable with no color, shape or radius.
            return new GradientDrawable();
        }
    }

    /**
     * Returns the same params object it changed, or null when the view is null or has no layout
     * params yet; in that case the view is left untouched.
     */
    public static ViewGroup.LayoutParams resizeView(View view, int width, int height) {
        if (view == null) {
            return null;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            // Setting the params again is what makes the view lay itself out with the new size;
            // changing the fields alone does not.
            view.setLayoutParams(lp);
        }

        // width and height may be pixel values or the MATCH_PARENT and WRAP_CONTENT constants.
        return lp;
    }

    /**
     * 在View的visibility有变化的时候才设置
     */
    public static void setViewVisibility(View v, int visibility) {
        if (v == null) {
            return;
        }

        // Skipping an unchanged value avoids a visibility change call that might trigger a new
        // layout pass.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * 限制频繁点击
     * 设置点击回调，400毫秒内的重复点击会被忽略
     */
    public static void setThrottledClickListener(final View view, final ThrottledClickCallback callback) {
        // The last-click time is kept inside this listener, so each call to this method starts a
        // new throttle window for the view.
        view.setOnClickListener(new View.OnClickListener() {
            // 0 means no click has been accepted yet; elapsedRealtime counts from boot, so a real
            // click time is above 0.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is unaffected by changes to the wall clock, so setting the time
                // cannot open or close the window.
                long currentClickTime = SystemClock.elapsedRealtime();
                // Asked on every click, so the callback may return a different value over time.
                long intervalMillis = callback.getIntervalMillis();
                // This treats the returned value as a timestamp, not as a length of time. A clock
                // of 10,000 and a value of 9,800 give 200, which is below 400, so the click is
                // dropped. A value of 0 skips this check.
                if (intervalMillis != 0 && currentClickTime - intervalMillis < 400L) {
                    return;// 点击间隔过短，抛弃此点击事件
                }

                // 防止连续快速点击
                if (lastClickTime == 0 || (currentClickTime - lastClickTime >= 400L)) {
                    lastClickTime = currentClickTime;
                    // The callback runs after lastClickTime is set, so a click made during the
                    // callback is measured from this one.
                    callback.onThrottledClick();// 执行回调
                }
            }
        });
    }

    /**
     * 设置点击回调，限制短时间内的重复点击
     */
    public static void setClickListener(final View view, final ActionCallback action) {
        // Returns 0 so that only the 400ms gap between accepted clicks applies. A null action is
        // allowed and is simply ignored.
        setThrottledClickListener(view, new ThrottledClickCallback() {

            @Override
            public void onThrottledClick() {
                if (action != null) {
                    action.execute();
                }
            }

            @Override
            public long getIntervalMillis() {
                return 0L;
            }
        });
    }

    /**
     * 监测EditText输入框的文字的变化
     */
    public static void addTextChangeListener(final EditText view, final TextChangeCallback callback) {
        // Each call adds another watcher and none is returned, so calling this twice for one field
        // runs the callback twice per edit and it cannot be removed.
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit, before the Editable is final, and the text itself is
                // not passed on.
                callback.onTextChanged2();// 执行回调
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(final TextView view) {
        if (view == null) {
            return;
        }

        try {
            Context context = view.getContext();
            // Either null check ends the call quietly with the keyboard left as it is.
            if (context == null) {
                return;
            }

            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A detached view has a null window token, so the hide request may do nothing; any
            // exception is logged rather than thrown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Always uses the small dimen set, whatever the screen orientation. The layout must already
     * have layout params, or this throws NullPointerException.
     */
    public static void adjustCaptchaLayout(MuMuEditTextLayout layout, Context context, boolean isVerticalWide) {
        // modify layout height
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The container and the inner EditText get the same height so that the field fills the
        // row.
        layoutParams.height = ViewUtils.getScaledDimen(context, KEY_INPUT_EDITTEXT_HEIGHT, false);
        // Uses a key that getScaledDimen lists, so the height is a real pixel size and not -1.
        layout.setLayoutParams(layoutParams);
        // modify input edittext
        EditText view = layout.findViewById(R.id.mumu_sdk_input_edittext);
        // Each inner view is optional; when the layout lacks it, that part is skipped.
        if (view != null) {
            // modify layout height
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The inner EditText must also have layout params already.
            lp.height = ViewUtils.getScaledDimen(context, KEY_INPUT_EDITTEXT_HEIGHT, false);
            view.setLayoutParams(lp);

            // COMPLEX_UNIT_PX is used because getScaledDimen already returns pixels; a scaled unit
            // would scale the value a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(context, KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
            // Replaces any hint the field had from its layout.
            view.setHint(R.string.mumu_sdk_login_captcha_hint);

            // The right padding leaves space for the captcha button that sits over the field,
            // wider when isVerticalWide is set. The other three sides keep their current padding.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (int) (isVerticalWide ? context.getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha) : context.getResources().getDimension(R.dimen.mumu_sdk_dp_50)), view.getPaddingBottom());
        }

        // modify captcha button
        MuMuCaptchaButton button = layout.findViewById(R.id.mumu_sdk_input_sms_btn);
        if (button != null) {
            // modify layout width
            ViewGroup.LayoutParams lp = button.getLayoutParams();
            // Only the width is set; the button keeps the height it was given elsewhere.
            lp.width = ViewUtils.getScaledDimen(context, KEY_INPUT_SMS_BTN_WIDTH, false);
            button.setLayoutParams(lp);

            // The button text uses the same size as the input text so both line up visually.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(context, KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
        }
    }

    /**
     * 判断是否是全屏显示
     */
    public static boolean isFullScreen(Activity activity) {
        // This holds the window flags, not a height; only FLAG_FULLSCREEN is tested.
        int screenHeight = activity.getWindow().getAttributes().flags;
        int flag = (screenHeight & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The mask is a single positive bit, so any nonzero result is greater than 0.
        return flag > 0;
    }

    /**
     * Returns the height in pixels from resource metrics, falling back to the default display's
     * metrics.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            }

            DisplayMetrics dm = resources.getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            // Resource metrics are used first. The WindowManager display is only asked when they
            // report zero or less.
            if (screenHeight > 0) {
                return screenHeight;
            }

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics displayMetrics = new DisplayMetrics();

            // With no window manager, the non-positive resource value is returned as it is.
            if (windowManager != null) {
                windowManager.getDefaultDisplay()
                        .getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
            }

            // Returns 0 on a null context, null resources or any exception, so callers must handle
            // a zero height.
            return screenHeight;
        } catch (Exception e) {
            Logger.logError(e);
            return 0;
        }
    }

    /**
     * 清除输入框的焦点，同时隐藏软键盘
     */
    public static void clearFocusAndHideKeyboard(TextView view) {
        if (view != null) {
            try {
                // Focus is cleared before the keyboard is hidden; both run in one try, so a
                // failure in clearFocus skips the hide.
                view.clearFocus();
                hideSoftKeyboard(view);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Works like getScreenHeight but reads widthPixels.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            }

            DisplayMetrics dm = resources.getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            if (screenWidth > 0) {
                return screenWidth;
            }

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics displayMetrics = new DisplayMetrics();

            if (windowManager != null) {
                windowManager.getDefaultDisplay()
                        .getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            }
            // Like the height, this returns 0 when the width cannot be found.
            return screenWidth;
        } catch (Exception e) {
            Logger.logError(e);
            return 0;
        }
    }

    /**
     * Run by setClickListener on each click that the throttle accepts.
     */
    public static interface ActionCallback {
        public void execute();
    }

    /**
     * 点击回调，控制了一定的时间内部重复点击
     */
    public static interface ThrottledClickCallback {
        // 距此时间400毫秒内的点击会被忽略，返回0表示不限制
        public long getIntervalMillis();

        /**
         * Called only after both throttle checks pass.
         */
        public void onThrottledClick();
    }

    /**
     * The callback receives no text; the listener must read the field itself.
     */
    public static interface TextChangeCallback  {
        // 当EditText的文字有变化时的响应回调
        public void onTextChanged2();
    }
}
