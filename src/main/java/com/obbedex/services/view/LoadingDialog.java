/*
 * Shows a loading dialog that can't be cancelled. Each factory builds it with a fixed style, sets
 * its text, shows it at once and returns it, so the caller must keep the reference to dismiss it.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.obbedex.services.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    private LoadingDialog(Context context, int res) {
        super(context, res);
        setContentView(R.layout.mumu_sdk_progress_dialog);
        // Back presses don't close it; only an explicit dismiss does.
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.mumu_sdk_alert_text);
    }

    private LoadingDialog showDialog() {
        show();
        return this;
    }

    public static LoadingDialog create(Activity activity) {
        return createWithText(activity,null);
    }

    public static LoadingDialog createWithTextRes(Activity activity, int res) {
        return new LoadingDialog(activity, R.style.MuMuSdkProgressDiaog_noBackgroundDim).setMessageRes(res).showDialog();
    }

    /**
     * A null or empty message falls back to the loading string resource. create(activity) passes
     * null, so it always shows that default text.
     */
    public static LoadingDialog createWithText(Activity activity, String messgae) {
        return new LoadingDialog(activity, R.style.MuMuSdkProgressDiaog_noBackgroundDim).setMessage(TextUtils.isEmpty(messgae) ? activity.getResources().getString(R.string.mumu_sdk_loading) : messgae).showDialog();
    }

    public LoadingDialog setMessageRes(int res) {
        messageView.setText(res);
        return this;
    }

    public LoadingDialog setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

}
