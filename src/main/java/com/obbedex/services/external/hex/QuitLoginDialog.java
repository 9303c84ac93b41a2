/*
 * Confirmation dialog shown before leaving login. onCreate sets up a borderless, untitled window,
 * inflates the layout, scales each child and wires the buttons; onStart then fixes the window
 * size. Confirm records the choice, passes the hidden protocol box's state to the callback and
 * dismisses, while close and cancel only dismiss. Every dismissal goes through the overridden
 * dismiss, which reports the button that ended the dialog, and show reports a page view.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;

public class QuitLoginDialog extends Dialog {
    /**
     * May be null; onConfirm then skips the callback but still dismisses.
     */
    private final ProtocolCallback callback;
    private View closeButton;
    private TextView contentText; 
    private ProtocolCheckBoxView2 protocolView; 
    private View buttonLayout;
    private TextView confirmButton; 
    private TextView cancelButton;
    /**
     * Set only by onConfirm, just before dismissing, so dismiss can tell a confirm from any other
     * way of closing.
     */
    private boolean confirmed = false;

    public QuitLoginDialog(Context context, ProtocolCallback callback){
        super(context);
        this.callback = callback;
        // UiScale is initialised here, before onCreate, because applyLayout and applyWindowSize
        // both depend on its scale.
        UiScale.initScale(context);
    }

    /**
     * Errors from dismiss, including any raised by the reporting in the override, are logged
     * instead of propagated.
     */
    private void dismissQuietly() {
        try {
            dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing for a null context; failures while building or showing the dialog are logged,
     * not thrown.
     */
    public static void show2(Context context, ProtocolCallback callback) {
        if (context == null) return;
        try {
            QuitLoginDialog dialog = new QuitLoginDialog(context, callback);
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Every size comes from UiScale.scaleDimen. Margins change only when the parent supplies
     * MarginLayoutParams, and those params are then set back so the change takes effect.
     */
    private void applyLayout() {
        int smallGap = UiScale.scaleDimen(8);
        int closePadding = UiScale.scaleDimen(11);
        int protocolTopMargin = UiScale.scaleDimen(14);
        int contentMinHeight = UiScale.scaleDimen(24);
        int buttonLayoutBottom = UiScale.scaleDimen(27);
        int buttonHeight = UiScale.scaleDimen(32);
        int sideMargin = UiScale.scaleDimen(40);
        int buttonWidth = UiScale.scaleDimen(128);
        View close = this.closeButton;
        if (close != null) {
            // resizeView hands back the view's layout params. The close button is sized 40 by 40
            // scaled units, given zero top and end margins, and then padded 11 units on every
            // side.
            ViewGroup.LayoutParams lp = ViewUtils.resizeView(close, sideMargin, sideMargin);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)lp;
                mp.topMargin = 0;
                mp.setMarginEnd(0);
                close.setLayoutParams(lp);
            }
            close.setPadding(closePadding, closePadding, closePadding, closePadding);
        }
        TextView content = this.contentText;
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)lp;
                mp.topMargin = sideMargin;
                mp.setMarginStart(sideMargin);
                mp.setMarginEnd(sideMargin);
                content.setLayoutParams(lp);
            }
            content.setMinHeight(contentMinHeight);
            UiScale.setScaledTextSize(content, 16);
        }
        ProtocolCheckBoxView2 protocol = this.protocolView;
        if (protocol != null) {
            ViewGroup.LayoutParams lp = protocol.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)lp;
                mp.topMargin = protocolTopMargin;
                protocol.setLayoutParams(lp);
            }
        }
        View layout = this.buttonLayout;
        if (layout != null) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)lp;
                mp.bottomMargin = buttonLayoutBottom;
                layout.setLayoutParams(lp);
            }
        }
        TextView confirm = this.confirmButton;
        if (confirm != null) {
            // Confirm and cancel get the same 128 by 32 size, but only cancel gets a start margin
            // to space it from its neighbour.
            ViewUtils.resizeView(confirm, buttonWidth, buttonHeight);
            TextAlphaHelper.fadeSlightly(confirm);
            UiScale.setScaledTextSize(confirm, 14);
        }
        TextView cancel = this.cancelButton;
        if (cancel != null) {
            ViewGroup.LayoutParams lp = ViewUtils.resizeView(cancel, buttonWidth, buttonHeight);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)lp;
                mp.setMarginStart(smallGap);
                cancel.setLayoutParams(lp);
            }
            TextAlphaHelper.fadeSlightly(cancel);
            UiScale.setScaledTextSize(cancel, 14);
        }
    }

    private void initViews() {
        this.setContentView(R.layout.mumu_sdk_dialog_quit_login);
        closeButton =  findViewById(R.id.mumu_sdk_tip_close_btn);
        contentText = findViewById(R.id.mumu_sdk_tip_content);
        protocolView = findViewById(R.id.mumu_sdk_quit_protocol_view);
        buttonLayout = findViewById(R.id.mumu_sdk_tip_btn_layout);
        confirmButton = findViewById(R.id.mumu_sdk_tip_button_1);
        cancelButton = findViewById(R.id.mumu_sdk_tip_button_2);
        applyLayout();
        View close = closeButton;
        if (close != null) {
            ViewUtils.setClickListener(close, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    dismissQuietly();
                }
            });
        }
        TextView content = contentText;
        if (content != null) {
            content.setText(R.string.mumu_sdk_doubt_to_quit);
        }
        ProtocolCheckBoxView2 protocol = protocolView;
        if (protocol != null) {
            // The protocol box is given its colours and text, then checked and hidden. The user
            // cannot change it in this dialog.
            protocol.setTextColors(R.color.mumu_sdk_global_white, -1);
            String url = getContext().getString(R.string.mumu_sdk_quit_tip);
            protocol.setTexts(url, null);
            protocol.check();
            ViewUtils.setViewVisibility(protocol, View.GONE);
        }
        TextView confirm = confirmButton;
        if (confirm != null) {
            ViewUtils.setClickListener(confirm, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    onConfirm();
                }
            });
        }
        TextView cancel = cancelButton;
        if (cancel != null) {
            ViewUtils.setClickListener(cancel, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    dismissQuietly();
                }
            });
        }
    }

    private void applyWindowSize() {
        Window window = getWindow();
        if (window != null) {
            try {
                int width = UiScale.scaleDimen(344);
                int height = UiScale.scaleDimen(160);
                // The fixed size of 344 by 160 scaled units is set each time the dialog starts,
                // after onCreate has set the content.
                window.setLayout(width, height);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void initWindow() {
        setCancelable(true);
        // requestWindowFeature must run before setContentView, which is why onCreate calls
        // initWindow before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A fully transparent background removes the default dialog frame, so only the
            // layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void onConfirm() {
        try {
            confirmed = true;
            ProtocolCheckBoxView2 protocol = protocolView;
            // The callback is skipped when the protocol view was not found, but the dialog still
            // closes.
            if (protocol != null && callback != null) {
                boolean checked = protocol.isChecked();
                callback.onResult(checked);
            }
            dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Receives the protocol box's checked state when the user confirms.
     */
    public interface ProtocolCallback {
        void onResult(boolean agree);
    }

    /**
     * Reports after closing on every path, including a back press, since the dialog is cancelable.
     * The label is the cancel one unless onConfirm ran first.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // 上报
        String buttonName = confirmed ? "确认按钮" : "取消按钮";
        ProtocolCheckBoxView2 protocol = protocolView;
        // No report is sent when the protocol view is missing.
        if (protocol != null) {
            boolean checked = protocol.isChecked();
            AnalyticsTracker.trackButtonClickWithRemember(buttonName, LoginBasePresenter.getPageName(12), checked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowSize();
    }

    /**
     * The page view is reported only after super.show returns, so a show that throws reports
     * nothing.
     */
    @Override
    public void show() {
        super.show();
        // 上报
        AnalyticsTracker.trackLoginPageView(12, LoginBasePresenter.getPageName(12));
    }
}
