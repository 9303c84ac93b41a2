/*
 * Shows one bitmap in a dialog sized to the bitmap's width and height. The content is a centered,
 * transparent LinearLayout holding the image at wrap_content size. The dialog uses a style
 * resource looked up by name. It forwards cancel to the listener given at construction and clears
 * the base dialog reference on dismiss.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrCodeDialog extends BaseDialog {
    private Bitmap bitmap;
    private QrCancelListener cancelListener;

    public interface QrCancelListener {
        void onCancel(DialogInterface dialog);
    }

    public QrCodeDialog(Activity activity, Bitmap bitmap, QrCancelListener listener) {
        super(activity);
        this.bitmap = bitmap;
        this.cancelListener = listener;
    }

    @Override
    protected int getDialogHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    protected int getDialogWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    protected View createContentView() {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        // 17 is Gravity.CENTER, and the background color 0 is fully transparent.
        linearLayout.setGravity(17);
        linearLayout.setBackgroundColor(0);
        ImageView imageView = new ImageView(this.activity);
        // -1 is opaque white, shown behind the image.
        imageView.setBackgroundColor(-1);
        imageView.setImageBitmap(this.bitmap);
        // -2 is WRAP_CONTENT for both dimensions, so the image view takes the bitmap's size.
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(-2, -2));
        return linearLayout;
    }

    @Override
    protected Dialog createDialog() {
        int id = this.getResourceId("UniSDKMatrixSDK_QrDialog", "style");
        Dialog dialog = new Dialog(this.activity, id);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                QrCodeDialog.this.cancelListener.onCancel(dialog);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkLog.debug("dialog dismiss");
                QrCodeDialog.this.dialog = null;
            }
        });
        return dialog;
    }
}
