/*
 * Builds a non-cancelable, untitled dialog with a close button, a message line, a clickable link
 * line and up to two buttons. Each optional part appears only when its listener was supplied. The
 * static show builds and shows the dialog, returning null for a null context or any failure;
 * create uses it to build the login protocol prompt. onCreate sets up the window and then binds
 * and lays out views, and onStart sets the window size. dismiss always reports to the dismiss
 * listener whether the confirm button caused it, via the isConfirm flag.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.LoginBasePresenter;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.TextAlphaHelper;
import com.obbedex.services.external.hex.UiCallback;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.ViewUtils;

public class ProtocolTipDialog extends Dialog {

    // 对话框内文字内容
    private final CharSequence message;
    // 确认按钮监听
    private final ConfirmListener confirmListener;
    // 取消按钮监听
    private final CancelListener cancelListener;
    // 弹框关闭监听
    private final DismissListener dismissListener;
    // 连接文字
    private final CharSequence linkText;
    // 点击连接的监听
    private final LinkClickListener linkClickListener;
    // 确认按钮显示文字
    private final int confirmTextRes;
    // 取消按钮显示文字
    private final int cancelTextRes;
    // 对话框显示宽度
    private final int width;

    /**
     * Any of these may be null if the layout lacks the id; most uses below check for null first.
     */
    private View closeButton;
    private View subtitleLayout;
    private TextView subtitleView, subtitleLinkView;
    private View buttonLayout;
    private TextView button1, button2;

    /**
     * Set only by the confirm button just before it dismisses, so the close button and the cancel
     * button both report false to the dismiss listener.
     */
    private boolean isConfirm = false;

    public ProtocolTipDialog(Context context, int width, CharSequence message,
                              ConfirmListener confirmListener, CancelListener cancelListener,
                              DismissListener dismissListener, CharSequence linkText,
                              LinkClickListener linkClickListener, int confirmTextRes, int cancelTextRes) {
        super(context);
        this.width = width;
        this.message = message;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.dismissListener = dismissListener;
        this.linkText = linkText;
        this.linkClickListener = linkClickListener;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
    }

    /**
     * Any exception while constructing or showing is printed and turned into a null return, so
     * callers must handle null.
     */
    public static ProtocolTipDialog show(final Context context,
                                                   final int width, final CharSequence message, ConfirmListener confirmListener,
                                                   CancelListener cancelListener, DismissListener dismissListener, CharSequence linkText,
                                                   LinkClickListener linkClickListener, int confirmText, int cancelText) {
        if (context == null) {
            return null;
        }
        ProtocolTipDialog dialog = null;
        try {
            dialog = new ProtocolTipDialog(context, width, message, confirmListener, cancelListener,
                    dismissListener, linkText, linkClickListener, confirmText, cancelText);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    /**
     * Builds the protocol prompt: the title string is the message, the protocol text is the link
     * text, the confirm button uses a fixed string resource, and the cancel text -1 keeps the
     * layout's own label.
     */
    public static ProtocolTipDialog create(final Context context, final UiCallback callback, ConfirmListener confirmListener) {
        if (context == null) {
            return null;
        }
        ProtocolTipDialog dialog = null;
        try {
            // 进入协议页面
            AnalyticsTracker.trackLoginPageView(11, LoginBasePresenter.getPageName(11));
            // Initialises scaling before the dialog measures anything through UiScale.
            UiScale.initScale(context);
            String title = context.getString(R.string.mumu_sdk_login_protocol_content1_tip);
            CharSequence message = buildProtocolText(context);
            dialog = show(context, 400, title, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                    if (callback != null) {
                        callback.setVisible(true);
                    }
                }
            }, new CancelListener() {
                @Override
                public void onCancel() {
                }
            }, new DismissListener() {
                @Override
                public void onDismiss(boolean isConfirm) {
                    // 协议二次弹窗点击按钮
                    AnalyticsTracker.trackButtonClick(isConfirm ? "\u9690\u79c1\u534f\u8bae\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97-\u540c\u610f\u5e76\u7ee7\u7eed" :
                            "\u9690\u79c1\u534f\u8bae\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97-\u53d6\u6d88", LoginBasePresenter.getPageName(11));
                }
            }, message, new LinkClickListener() {
                @Override
                public void OnLinkClick(View view) {
                    // The link opens the user agreement URL; failures are printed so a bad URL
                    // cannot crash the click.
                    try {
                        String url = SdkApiClient.getInstance().userAgreementUrl();
                        H5LaunchActivity.startWithUrl(view.getContext(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, R.string.mumu_sdk_confirm_and_next, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Appends a single "?" coloured white to the protocol content string. It returns null for a
     * null context or on any failure, in which case the link view gets null text.
     */
    private static SpannableStringBuilder buildProtocolText(Context context) {
        if (context == null) {
            return null;
        }
        SpannableStringBuilder protocolBuilder = null;
        try {
            String content = context.getString(R.string.mumu_sdk_login_protocol_content2);
            protocolBuilder = new SpannableStringBuilder(content);
            ForegroundColorSpan slightlyBlockTextColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            SpannableString userAgreeSpan = new SpannableString("?");
            userAgreeSpan.setSpan(slightlyBlockTextColorSpan, 0, userAgreeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolBuilder.append(userAgreeSpan);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return protocolBuilder;
    }

    // 重新布局
    private void layoutViews() {
        // Every pixel value below goes through UiScale.scaleDimen, so initScale must run first.
        UiScale.initScale(getContext());
        int gap8 = UiScale.scaleDimen(8);
        int padding11 = UiScale.scaleDimen(11);
        int padding16 = UiScale.scaleDimen(16);
        int subtitleHeight = UiScale.scaleDimen(24);
        int subtitleLayoutBottomMargin = UiScale.scaleDimen(27);
        int buttonHeight = UiScale.scaleDimen(32);
        int close = UiScale.scaleDimen(40);
        int buttonWidth = UiScale.scaleDimen(128);

        if (closeButton != null) {
            // The close button becomes a square, with 11-unit padding on each side so the icon is
            // smaller than the touch area.
            ViewGroup.LayoutParams layoutParams = ViewUtils.resizeView(closeButton, close, close);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(0);
                closeButton.setLayoutParams(layoutParams);
            }
            closeButton.setPadding(padding11, padding11, padding11, padding11);
            ViewUtils.setClickListener(closeButton, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (subtitleLayout != null) {
            ViewGroup.LayoutParams layoutParams = subtitleLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = close;
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(padding16);
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(padding16);
                subtitleLayout.setLayoutParams(layoutParams);
            }
        }
        if (subtitleView != null) {
            subtitleView.setMinHeight(subtitleHeight);
            UiScale.setScaledTextSize(subtitleView, 16);
        }

        if (subtitleLinkView != null) {
            subtitleLinkView.setMinHeight(subtitleHeight);
            UiScale.setScaledTextSize(subtitleLinkView, 16);
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams layoutParams = buttonLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = subtitleLayoutBottomMargin;
                buttonLayout.setLayoutParams(layoutParams);
            }
        }

        // Unlike button2, button1 is resized without a null check.
        ViewUtils.resizeView(button1, buttonWidth, buttonHeight);
        TextAlphaHelper.fadeSlightly(button1);
        UiScale.setScaledTextSize(button1, 14);

        if (button2 != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.resizeView(button2, buttonWidth, buttonHeight);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(gap8);
                button2.setLayoutParams(layoutParams);
            }
            UiScale.setScaledTextSize(button2, 14);
            TextAlphaHelper.fadeSlightly(button2);
        }
    }

    private void bindViews() {
        // Inflating the layout here, inside onCreate, comes after initWindow's
        // requestWindowFeature, which must run before content is set.
        setContentView(R.layout.mumu_sdk_dialog_login_tip);
        closeButton = findViewById(R.id.mumu_sdk_tip_close_btn);

        subtitleLayout = findViewById(R.id.mumu_sdk_tip_subtitle_layout);
        subtitleView = findViewById(R.id.mumu_sdk_tip_subtitle);
        subtitleLinkView = findViewById(R.id.mumu_sdk_tip_subtitle_link);

        buttonLayout = findViewById(R.id.mumu_sdk_tip_btn_layout);
        button1 = findViewById(R.id.mumu_sdk_tip_button_1);
        button2 = findViewById(R.id.mumu_sdk_tip_button_2);

        layoutViews();

        ViewUtils.setClickListener(closeButton, new ViewUtils.ActionCallback() {
            @Override
            public void execute() {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (subtitleView != null) {
            subtitleView.setText(message);
        }

        if (subtitleLinkView != null) {
            // The link line is shown only when there is a link listener to handle taps.
            ViewUtils.setViewVisibility(subtitleLinkView, linkClickListener == null ? View.GONE : View.VISIBLE);
            subtitleLinkView.setText(linkText);
            if (linkClickListener != null) {
                ViewUtils.setClickListener(subtitleLinkView, new ViewUtils.ActionCallback() {
                    @Override
                    public void execute() {
                        linkClickListener.OnLinkClick(subtitleLinkView);
                    }
                });
            }
        }
        if (button1 != null) {
            ViewUtils.setViewVisibility(button1, confirmListener == null ? View.GONE : View.VISIBLE);
            // -1 marks "no override", leaving whatever text the layout gives the button.
            if (confirmTextRes != -1) {
                button1.setText(confirmTextRes);
            }
            if (confirmListener != null) {
                ViewUtils.setClickListener(button1, new ViewUtils.ActionCallback() {
                    @Override
                    public void execute() {
                        // Setting the flag before dismiss ensures the dismiss listener reports
                        // true for this path.
                        isConfirm = true;
                        confirmListener.onConfirm();
                        dismiss();
                    }
                });
            }
        }
        if (button2 != null) {
            ViewUtils.setViewVisibility(button2, cancelListener == null ? View.GONE : View.VISIBLE);
            if (cancelTextRes != -1) {
                button2.setText(cancelTextRes);
            }
            if (cancelListener != null) {
                ViewUtils.setClickListener(button2, new ViewUtils.ActionCallback() {
                    @Override
                    public void execute() {
                        cancelListener.onCancel();
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * A non-positive width falls back to 344; the width and the fixed height of 160 both pass
     * through UiScale.scaleDimen. Called from onStart, after the window exists.
     */
    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        try {
            int dialogWidth = UiScale.scaleDimen(width > 0 ? width : 344);
            int dialogHeight = UiScale.scaleDimen(160);
            window.setLayout(dialogWidth, dialogHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWindow() {
        // Back press and outside taps cannot close the dialog; only the close button and the two
        // buttons do.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void dismiss() {
        // The listener runs after the base dismiss, every time dismiss is called, including from
        // the close button.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(isConfirm);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Enter and keypad Enter trigger the confirm button's click; the event is still passed
            // to the base dispatch afterwards.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (button1 != null) {
                    button1.performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow must precede bindViews because the no-title feature has to be requested
        // before setContentView.
        initWindow();
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowSize();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface DismissListener {
        void onDismiss(boolean isConfirm);
    }

    public interface LinkClickListener {
        void OnLinkClick(View view);
    }
}
