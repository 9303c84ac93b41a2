/*
 * Shows a modal loading dialog with a frame animation and a message, built from a layout and view
 * ids looked up by name. showProgress creates the dialog, shows it and then starts the animation.
 * A dismiss listener stops the animation so it does not keep running after the dialog closes.
 * Callers dismiss the Dialog that is returned.
 */
package com.ixvotec.connector.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.utils.ui.FindResHelper;

public class GameDialog {
    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        final MyProgressDialog progressDialog=new MyProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // Touching outside never dismisses it, even when cancelable is true; in that case only the
        // back key can cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDialog.stopAnimation();
            }
        });
        progressDialog.show();
        // The animation starts after show() so the drawable runs on an attached, visible window.
        progressDialog.startAnimation();
        return progressDialog;
    }

    static class MyProgressDialog extends Dialog {
        private TextView mMessage;
        private AnimationDrawable animationDrawable;

        public MyProgressDialog(Context context) {
            super(context);
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.8f);
            // The no-title feature must be requested before setContentView, which comes last in
            // this constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(FindResHelper.RLayout("qxyx_h5_loading_layout"), null);
            mMessage = (TextView) view.findViewById(FindResHelper.RId("gowan_loading_message"));
            ImageView loadingImage = (ImageView) view.findViewById(FindResHelper.RId("gowan_loading_img"));
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            setContentView(view);
        }

        void setMessage(String message) {
            mMessage.setText(message);
        }


        void startAnimation() {
            // The null and isRunning checks make repeated start or stop calls harmless.
            if (animationDrawable != null) {
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }

        void stopAnimation() {
            if (animationDrawable != null) {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
    }

}
