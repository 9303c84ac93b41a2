/*
 * Shows an announcement image in a dialog whose layout follows the screen orientation. The image
 * is loaded through ImageCache. Tapping the image dismisses the dialog and then opens the jump
 * URL, either in an outside app or in GmPageActivity depending on url_type. newNoticeAdDialog
 * builds it with back-key cancel on and outside-touch cancel off.
 */
package com.evvanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvanor.common.api.ImageCache;
import com.evvanor.common.service.gm.impl.GmPageActivity;
import com.evvanor.utils.ui.ToastUtil;

/**
 *SDK公告弹窗
 */

public class NoticeAdDialog extends Dialog {
    public NoticeAdDialog(final Context context, String noticeImageUrl, final String noticeJumpUrl, final String adTitle, final String url_type) {
        super(context);
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutId;
        // Any orientation other than portrait, landscape included, uses the _land layout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutId = findViewID(context, "layout", "gowan_commonsdk_notice_ad");
        } else {
            layoutId = findViewID(context, "layout", "gowan_commonsdk_notice_ad_land");
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        ImageView img_close = view.findViewById(findViewID(context, "id", "gowan_commonsdk_notice_ad_close"));
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button only dismisses the dialog, and only if it is showing.
                if (NoticeAdDialog.this.isShowing()) {
                    NoticeAdDialog.this.dismiss();
                }
            }
        });

        ImageView img_notice = (ImageView) view.findViewById(findViewID(context, "id", "gowan_commonsdk_notice_ad_img"));
        img_notice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NoticeAdDialog.this.isShowing()) {
                    NoticeAdDialog.this.dismiss();
                }

                // An empty or null jump URL still closes the dialog but opens nothing.
                if (TextUtils.isEmpty(noticeJumpUrl)) {
                    return;
                }

                // url_type "1" opens the URL through ACTION_VIEW. Any other value loads it in
                // GmPageActivity through the gm_url extra. url_type must be non-null because
                // equals is called on it.
                if (url_type.equals("1")) {
                    Uri uri = Uri.parse(noticeJumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, GmPageActivity.class);
                    // An empty query means the host manifest does not declare GmPageActivity, so a
                    // toast is shown instead of starting it.
                    if (context.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                        ToastUtil.getToastUtil().showToast("GmPageActivity未配置");
                        return;
                    }
                    intent.putExtra("gm_url", noticeJumpUrl);
                    context.startActivity(intent);
                }
            }
        });

        try {
            // A failed image load is caught here, so the dialog is still built without its
            // picture.
            ImageCache.getNetImage(context, noticeImageUrl, img_notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(view);
    }

    /**
     * Resolves a resource id by name and type in the host package; getIdentifier returns 0 when
     * nothing matches.
     */
    private int findViewID(Context context, String str, String resName) {
        return context.getResources().getIdentifier(resName, str, context.getPackageName());
    }

    public static Dialog newNoticeAdDialog(Context context, String noticeImageUrl, String noticeJumpUrl, String adTitle, String url_type) {
        NoticeAdDialog dialog = new NoticeAdDialog(context, noticeImageUrl, noticeJumpUrl, adTitle, url_type);
        dialog.setCancelable(true);//监听返回键
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
