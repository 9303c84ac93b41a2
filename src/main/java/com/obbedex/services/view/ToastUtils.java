/*
 * Builds and shows toasts from a custom layout, placed near the top of the screen, with sizes
 * scaled through UiScale and an optional icon on the left. Each public show method checks its
 * input and picks a context (given, or the application's), a duration and an icon id. It then
 * calls showToastWithIcon, which calls makeToast, where an icon of -1 means plain text. Exceptions
 * thrown while building or showing a toast are caught and printed, so a failed call shows nothing.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.MuMuApiImpl;

public class ToastUtils {
    /**
     * Returns null for a null context, a null or empty message, or any caught exception. If the
     * inflater service or the text view is missing, the toast is returned without a custom view
     * set.
     */
    public static Toast makeToast(@Nullable Context context, @NonNull String msg, int toastLength, int icon) {
        if (context == null || msg == null || msg.isEmpty()) {
            return null;
        }
        try {
            Toast toast = new Toast(context);
            Object servie = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (servie instanceof LayoutInflater) {
                View layout = ((LayoutInflater) servie).inflate(R.layout.mumu_sdk_toast, null, false);
                TextView toastText = (TextView) layout.findViewById(R.id.mumu_sdk_toast_text);
                if (toastText != null) {
                    // initScale must run before scaleDimen so the sizes use this context's scale.
                    // Design units are 20 for side padding, 8 for the icon gap, 12 for the left
                    // padding next to an icon, 24 for the icon and 48 for the minimum height.
                    UiScale.initScale(context);
                    int leftRightPadding = UiScale.scaleDimen(20);
                    int drawablePadding = UiScale.scaleDimen(8);
                    int textFixLeftPadding = UiScale.scaleDimen(12);
                    int iconSize = UiScale.scaleDimen(24);
                    int minHeight = UiScale.scaleDimen(48);

                    // -1 is the sentinel every plain path passes for "no icon".
                    boolean withIcon = icon != -1;

                    toastText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    toastText.setMinHeight(minHeight);
                    // Left padding is 12 units with an icon and 20 without; right padding is
                    // always 20.
                    toastText.setPadding(!withIcon ? leftRightPadding : textFixLeftPadding, 0, leftRightPadding, 0);
                    toastText.setText(msg);
                    UiScale.setScaledTextSize(toastText,16);
                    if (withIcon) {
                        toastText.setCompoundDrawablePadding(drawablePadding);
                        Resources res = context.getResources();
                        if (res != null) {
                            Drawable drawable=ResourcesCompat.getDrawable(res,icon,null);
                            if (drawable!=null) {
                                // setCompoundDrawables draws with the bounds as given, so the icon
                                // is forced to a scaled 24×24 square whatever its own size.
                                drawable.setBounds(0,0,iconSize,iconSize);
                                toastText.setCompoundDrawables(drawable,null,null,null);
                            }
                        }
                    }
                    toast.setView(layout);
                }
            }
            toast.setDuration(toastLength);
            // Gravity TOP, with a 50-unit scaled offset down from the top edge.
            toast.setGravity(Gravity.TOP, 0, UiScale.scaleDimen(50));
            return toast;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A resId of -1 or a resource that resolves to empty text shows nothing. Otherwise it shows a
     * short plain toast using the application context.
     */
    public static void showPlainRes(int resId) {
        if (resId == -1) {
            return;
        }

        try {
            Context context = MuMuApiImpl.getApplication();
            Resources res = context.getResources();
            if (res == null) {
                return;
            }

            CharSequence text = res.getText(resId);
            if (text.length() <= 0) {
                return;
            }

            showPlainUnchecked(context, text.toString(), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the context is checked here; makeToast still rejects a null or empty message.
     */
    public static void showPlain(@Nullable Context context, @NonNull String msg) {
        if(context==null){
            return;
        }
        showPlainUnchecked(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * lengthLong is passed straight through as the Toast duration, so it should be LENGTH_SHORT or
     * LENGTH_LONG.
     */
    public static void showPlainWithDuration(@Nullable Context context, @NonNull String msg, int lengthLong) {
        if (context == null || msg == null || TextUtils.isEmpty(msg)) {
            return;
        }

        showPlainUnchecked(context, msg, lengthLong);
    }

    /**
     * 全局 Toast 消息，不带 ICON。
     *
     * @param msg Toast 文字描述
     */
    public static void showPlainMessage(@NonNull String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        showPlainUnchecked(MuMuApiImpl.getApplication(), msg, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Same checks as showPlainRes, but it shows the success icon.
     */
    public static void showSuccessRes(int resId) {
        if (resId == -1) {
            return;
        }

        try {
            Context context = MuMuApiImpl.getApplication();
            Resources res = context.getResources();
            if (res == null) {
                return;
            }

            CharSequence text = res.getText(resId);
            if (text.length() <= 0) {
                return;
            }

            showSuccessWithDuration(context, text.toString(), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showSuccess(@Nullable Context context, @NonNull String msg) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        showToastWithIcon(context, msg, Toast.LENGTH_SHORT, R.drawable.mumu_sdk_toast_success);
    }

    public static void showSuccessWithDuration(@Nullable Context context, @NonNull String msg, int lengthLong) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        showToastWithIcon(context, msg, lengthLong, R.drawable.mumu_sdk_toast_success);
    }

    /**
     * Does no checks of its own; when makeToast returns null, nothing is shown.
     */
    public static void showToastWithIcon(@Nullable Context context, @NonNull String msg, int timeLong, int iconId) {
        try {
            Toast toast = makeToast(context, msg, timeLong, iconId);
            if (toast != null) {
                toast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 全局 Toast 消息，带有对号ICON。
     *
     * @param msg Toast 文字描述
     */
    public static void showSuccessMessage(@NonNull String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        showToastWithIcon(MuMuApiImpl.getApplication(), msg, Toast.LENGTH_SHORT, R.drawable.mumu_sdk_toast_success);
    }

    /**
     * It skips the callers' own checks, but makeToast still filters null context and empty text.
     * Passing -1 selects the plain layout with no icon.
     */
    public static void showPlainUnchecked(@Nullable Context context, @NonNull String msg, int longTime) {
        showToastWithIcon(context, msg, longTime, -1);
    }

    /**
     * 全局 Toast 消息，带有警告ICON。
     *
     * @param msg Toast 文字描述
     */
    public static void showWarning(@NonNull String msg) {
        // Uses the application context, so it works without an Activity at hand.
        if (msg == null || msg.isEmpty()) {
            return;
        }
        showToastWithIcon(MuMuApiImpl.getApplication(), msg, Toast.LENGTH_SHORT, R.drawable.mumu_sdk_toast_warn);
    }

    public static void showWarningWithDuration(@Nullable Context context, @NonNull String msg, int lengthLong) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        showToastWithIcon(context, msg, lengthLong, R.drawable.mumu_sdk_toast_warn);
    }
}
