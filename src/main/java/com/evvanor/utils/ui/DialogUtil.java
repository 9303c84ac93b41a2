/*
 * Shows alert dialogs by posting their construction to the activity's UI thread and reports the
 * user's choice through a Callback1. The exit prompt always has two buttons and gives a Boolean,
 * while the general prompt cannot be cancelled and gives the label of the pressed button.
 */
package com.evvanor.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvanor.utils.callback.Callback1;

/**
 * 通用提示框，可在任意线程调用（在UI线程显示）
 */
public class DialogUtil {

    /**
     * 退出确认框：确定回调 true，取消回调 false
     */
    public static void showExitView(final Activity activity, final Callback1<Boolean> callback) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; either way
        // this method returns before the user answers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This dialog stays cancelable, so back or an outside touch dismisses it without
                // invoking the callback.
                new AlertDialog.Builder(activity)
                        .setMessage("确定退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCallBack(true);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCallBack(false);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 提示框，按钮文字为 null 时不显示该按钮，回调点击的按钮文字
     */
    public static void showDialogView(final Activity activity, final String msg, final String positive,
                                      final String negative, final Callback1<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so if both labels are null no button exists and the user cannot
                // dismiss the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
                if (positive != null) {
                    builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback receives the label text itself, so callers compare it
                            // with the strings they passed in.
                            callback.onCallBack(positive);
                        }
                    });
                }
                if (negative != null) {
                    builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onCallBack(negative);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
