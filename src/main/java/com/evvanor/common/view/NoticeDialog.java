/*
 * Shows a text announcement with a title, a body and one action button. Content lives in a
 * NoticeDialogView held in a static field. newNoticeDialog must create that view before
 * constructing the dialog, because init inflates it into the window. With an image URL the button
 * opens that URL, otherwise it reads "我知道了" and runs the given listener or dismisses. The back key
 * is consumed, so only the button closes it.
 */
package com.evvanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evvanor.common.service.gm.impl.GmPageActivity;
import com.evvanor.utils.ui.ToastUtil;

/**
 * 公告弹窗
 */

public class NoticeDialog extends Dialog {

    /**
     * Shared by every NoticeDialog. Each newNoticeDialog call replaces it, so the setters always
     * act on the view from the most recent call.
     */
    static NoticeDialogView noticeDialogView;

    public static Dialog newNoticeDialog(Context context, String noticeImageUrl, String title, String content, String align, View.OnClickListener linListener, String url_type) {
        // Must be assigned before new NoticeDialog below, since the constructor reads it in init.
        noticeDialogView = new NoticeDialogView(context);
        final NoticeDialog dialog = new NoticeDialog(context);
        dialog.setCancelable(true);//监听返回键
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setContent(content, align);
        // A non-empty noticeImageUrl is passed to setUrl as the jump target, so the button opens
        // that same URL.
        if (!TextUtils.isEmpty(noticeImageUrl)) {
            dialog.setUrl(context, noticeImageUrl, url_type);
        } else {
            dialog.setAction("我知道了");
            // A null listener falls back to a plain dismiss.
            dialog.setActionClick(linListener == null ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } : linListener);
        }

        return dialog;
    }

    public NoticeDialog(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Depends on noticeDialogView already being set by newNoticeDialog; constructing
        // NoticeDialog directly before that call would fail here.
        setContentView(noticeDialogView.initView());
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The back key is consumed although setCancelable(true) is set, so the action
                // button is the only way to close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //拦截返回键，不关闭弹窗
                    return true;
                }
                return false;
            }
        });
    }

    public void setTitle(String title) {
        noticeDialogView.tv_title.setText(title);
    }

    public void setContent(String content, String align) {
        noticeDialogView.tv_content.setText(content);
        // Values other than left, right or center keep the layout's gravity. align must be
        // non-null.
        if (align.equals("left")) {
            noticeDialogView.tv_content.setGravity(Gravity.LEFT);
        } else if (align.equals("right")) {
            noticeDialogView.tv_content.setGravity(Gravity.RIGHT);
        } else if (align.equals("center")) {
            noticeDialogView.tv_content.setGravity(Gravity.CENTER);
        }
    }

    public void setAction(String action) {
        noticeDialogView.tv_action.setText(action);
    }

    public void setActionClick(View.OnClickListener linListener) {
        noticeDialogView.tv_action.setOnClickListener(linListener);
    }

    /**
     * Labels the button "查看详情". Clicking it dismisses the dialog, then opens the URL externally
     * when url_type is "1", or otherwise in GmPageActivity if the host declares it.
     */
    public void setUrl(final Context context, final String noticeJumpUrl, final String url_type) {
        setAction("查看详情");
        setActionClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NoticeDialog.this.isShowing()) {
                    NoticeDialog.this.dismiss();
                }

                if (TextUtils.isEmpty(noticeJumpUrl)) {
                    return;
                }

                // url_type must be non-null because equals is called on it; any value other than
                // "1" takes the GmPageActivity path.
                if (url_type.equals("1")) {
                    Uri uri = Uri.parse(noticeJumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, GmPageActivity.class);
                    if (context.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                        ToastUtil.getToastUtil().showToast("GmPageActivity未配置");
                        return;
                    }
                    intent.putExtra("gm_url", noticeJumpUrl);
                    context.startActivity(intent);
                }
            }
        });
    }
}
