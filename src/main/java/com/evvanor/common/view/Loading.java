/*
 * Shows a transparent, non-cancellable progress dialog with the text "审核中". The background is not
 * dimmed and there is no title bar, so only the inflated qxyx_loading layout is visible.
 */
package com.evvanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvanor.utils.ui.FindResHelper;

public class Loading extends Dialog {

    ProgressBar progressBar;
    TextView loadingMessage;

    public Loading(Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//不变暗
        // Cancelling through either the back key or an outside touch is turned off, so only a
        // dismiss call closes it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);//点击外部不消失
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View loadingView = inflater.inflate(FindResHelper.RLayout("qxyx_loading"), null);

        progressBar = loadingView.findViewById(FindResHelper.RId("progress_bar"));
        loadingMessage = loadingView.findViewById(FindResHelper.RId("loading_message"));
        // The text is fixed here; no method changes it after construction.
        loadingMessage.setText("审核中");

        this.setContentView(loadingView);
    }
}
