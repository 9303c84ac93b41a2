/*
 * Builds a dialog with no title, a transparent window background, one message and up to two
 * buttons. AlertBuilder gathers text, listeners and the cancelable flag into an AlertParams.
 * create() then applies them to a new AlertDialog2 in a fixed order: message, negative button,
 * positive button, then cancel behaviour. A button click first dismisses the dialog and then calls
 * the caller's listener with that button's constant. The cancel button stays hidden unless a
 * negative button is set, and the confirm button starts visible even when no positive button is
 * set.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;

public class AlertDialog2 extends Dialog {

    private TextView messageView;
    private Button cancelButton, confirmButton;

    /**
     * Protected, so callers normally get instances through AlertBuilder. The transparent window
     * background lets the layout's own shape show instead of the default dialog frame.
     */
    protected AlertDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mumu_sdk_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        messageView = (TextView) findViewById(R.id.mumu_sdk_alert_text);
        cancelButton = (Button) findViewById(R.id.mumu_sdk_alert_cancel);
        // Hidden by default, so a dialog given only a positive button shows a single button.
        cancelButton.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.mumu_sdk_alert_confirm);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only BUTTON_NEGATIVE and BUTTON_POSITIVE are handled; any other value, such as
     * BUTTON_NEUTRAL, is ignored. A second call for the same button replaces its text and
     * listener. A null listener makes the click just dismiss the dialog.
     */
    public void setButton(int which, CharSequence text, final OnClickListener onClickListener) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(text);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before the callback means the listener runs with this dialog
                        // already closing, so it can open another dialog without stacking the two.
                        dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(AlertDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                break;
            case DialogInterface.BUTTON_POSITIVE:
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(AlertDialog2.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                break;
        }

    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class AlertBuilder {

        /**
         * Mutable state shared by every setter. Each create() call reads its current values into a
         * new dialog.
         */
        AlertParams params;

        public AlertBuilder(Context context) {
            params = new AlertParams();
            params.context = context;
        }

        public AlertBuilder setTitleRes(int res) {
            // The resource is resolved right away with getText, so styled text is kept and the
            // context must already be valid here.
            params.title = params.context.getText(res);
            return this;
        }

        public AlertBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Both the label and the listener are stored; the button is added only if the resolved
         * label is non-empty.
         */
        public AlertBuilder setNegativeButton(int res, OnClickListener onClickListener) {
            params.negativeText = params.context.getText(res);
            params.negativeListener = onClickListener;
            return this;
        }

        public AlertBuilder setPositiveButton(int res, OnClickListener onClickListener) {
            params.positiveText = params.context.getText(res);
            params.positiveListener = onClickListener;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(params.context);
            // The title is shown in the message text view, because the layout has no separate
            // title view.
            dialog.setMessage(params.title);

            // 设置负按钮
            if (!TextUtils.isEmpty(params.negativeText)) {
                dialog.setButton(Dialog.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }

            // 设置正按钮
            if (!TextUtils.isEmpty(params.positiveText)) {
                dialog.setButton(Dialog.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }

            dialog.setCancelable(params.cancelable);
            // Only the true case also turns on cancel-by-outside-touch; when it is false, just
            // setCancelable(false) is applied.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            // A null cancelListener leaves any default cancel handling in place.
            if (params.cancelListener != null) {
                dialog.setOnCancelListener(params.cancelListener);
            }
            return dialog;
        }

        /**
         * Builds a new dialog on every call, so calling show() twice opens two separate dialogs.
         */
        public AlertDialog2 show() {
            AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }

    }

    /**
     * cancelable defaults to true, so a builder that never calls setCancelable produces a dialog
     * that back and outside touch can close.
     */
    public static class AlertParams {
        public Context context;
        public CharSequence title;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public boolean cancelable = true;
        public CharSequence positiveText;
        public CharSequence negativeText;

        public DialogInterface.OnCancelListener cancelListener;

    }


}
