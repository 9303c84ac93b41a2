/*
 * A consent row holding a check box and a line of text in two styled parts, built once inflation
 * finishes. onFinishInflate finds both children and builds the text: tapping the first part
 * toggles the box, and tapping the second passes the user agreement URL from SdkApiClient to the
 * registered ProtocolContentClickListener. Taps elsewhere on the row also toggle the box.
 * onFinishInflate runs only when the view is inflated from XML, so isChecked and
 * setCheckBoxClickListener throw if the view is built in code.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.SdkApiClient;

public class ProtocolCheckBoxView extends RelativeLayout {



    private CheckBox checkBox;
    private TextView contentView;

    private String protocolText1;
    private String protocolText2;

    /**
     * Optional; while null, tapping the second text part does nothing.
     */
    private ProtocolContentClickListener protocolContentListener;


    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked(){
        return checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (CheckBox) this.findViewById(R.id.mumu_sdk_protocol_check_box);

        contentView = (TextView) this.findViewById(R.id.mumu_sdk_protocol_content);
        protocolText1 = contentView.getContext().getString(R.string.mumu_sdk_login_protocol_content1);
        protocolText2 = contentView.getContext().getString(R.string.mumu_sdk_login_protocol_content2);

        // Each part gets its own clickable span and color span, and the parts are appended in
        // order, so the second begins where the first ends.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("");

        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#80FFFFFF"));
        SpannableString spannableString1 = new SpannableString(protocolText1);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击前半部分文字时切换勾选状态
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Clickable spans are underlined by default; turning that off keeps the text
                // looking plain while staying tappable.
                ds.setUnderlineText(false);
            }
        };
        // The clickable span is exclusive at both ends and the color span inclusive; this matters
        // only if text is later inserted at a part's edge.
        spannableString1.setSpan(clickableSpan, 0, spannableString1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(colorSpan1, 0, spannableString1.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.append(spannableString1);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#02BFFF"));
        SpannableString spannableString2 = new SpannableString(protocolText2);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 用户协议点击
                if (protocolContentListener != null){
                    // The URL is read at click time, so it reflects SdkApiClient's value at that
                    // moment.
                    protocolContentListener.onContentClick(SdkApiClient.getInstance().userAgreementUrl());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString2.setSpan(clickableSpan2, 0, spannableString2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(colorSpan2, 0, spannableString2.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.append(spannableString2);

        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // never get clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection color that would otherwise flash on the
        // tapped span.
        contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        contentView.setText(spanBuilder);

        // Setting a movement method makes the text view clickable itself, so this listener handles
        // taps on the rest of the row, and taps on the text go to the spans.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        requestLayout();
    }

    /**
     * The listener fires on every change, including toggles from the text and row taps, because
     * those also go through setChecked.
     */
    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setProtocolContentClickListener(ProtocolContentClickListener listener) {
        this.protocolContentListener = listener;
    }

    public interface ProtocolContentClickListener{
        void onContentClick(String content);
    }
}
