/*
 * Shows a feedback form with a free-text box and a numeric contact box, and enables submit only
 * while both hold text. Submitting, by button or by the keyboard's send action, sends the text and
 * an optional contact through SdkApiClient while a loading dialog is up. On success the page
 * either closes the whole host or steps back, depending on a caller tag in the arguments. A styled
 * service line opens customer service info in the host browser or the in-app browser, chosen by
 * X86DeviceChecker.isSpecialBuild.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class FeedbackFragment extends BaseFragment {

    private EditText feedbackInput;
    private EditText contactInput;
    private View submitButton;

    //更新提交按钮的状态
    private void updateSubmitState(){
        // Both fields must be non-empty, and the text watchers below call this on every edit.
        submitButton.setEnabled(!TextUtils.isEmpty(feedbackInput.getText())&&!TextUtils.isEmpty(contactInput.getText()));
    }

    /**
     * Sets no arguments, so after a successful submit the caller tag is absent and the page
     * navigates back.
     */
    public static FeedbackFragment newInstance(){
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    //提交数据
    private void submitFeedback(){
        String text = feedbackInput.getEditableText().toString();
        // The check is needed because the keyboard send action reaches this method without going
        // through the button's enabled state. Only the text is checked, so a send from an empty
        // contact box goes out with a null contact.
        if (TextUtils.isEmpty(text)){
            ToastUtils.showPlain(getActivity(),getString(R.string.mumu_sdk_user_center_feedback_des_hint));
        }else {
            String contact = contactInput.getEditableText().toString();
            final LoadingDialog loadingDialog = LoadingDialog.createWithTextRes(getActivity(),
                    R.string.mumu_sdk_user_center_feedback_committing);
            // Each callback dismisses the dialog before showing its toast.
            SdkApiClient.getInstance().sendFeedback(text, TextUtils.isEmpty(contact) ? null : contact, new ResponseCallback<BaseResponse>(getActivity()) {
                @Override
                public void onFailure(int errorCode, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.showPlain(FeedbackFragment.this.getActivity(),msg);
                }

                @Override
                public void onData(BaseResponse data) {
                    loadingDialog.dismiss();
                    ToastUtils.showPlain(FeedbackFragment.this.getActivity(),FeedbackFragment.this.getString(R.string.mumu_sdk_user_center_feedback_success));
                    Bundle bundle = FeedbackFragment.this.getArguments();
                    // getString with a "" default keeps equals from being called on null when the
                    // tag is missing. Only the exact tag MenuFragment closes the host; any other
                    // value navigates back.
                    if(bundle!=null&&bundle.getString(BaseFragment.formTagKey,"").equals("MenuFragment")){
                        FeedbackFragment.this.activity.finishSafely();
                    }else {
                        FeedbackFragment.this.activity.navigateBack();
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.mumu_sdk_feedback,container, false);
        // The back arrow steps back one page, while close ends the host through finishSafely; the
        // title text is passed together with the close listener.
        TitleBarView titleBarView = mRootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        //标题栏显示
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateBack();
            }
        });
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishSafely();
            }
        },getString(R.string.mumu_sdk_user_center_feedback_title));

        feedbackInput = (EditText) mRootView.findViewById(R.id.mumu_sdk_uc_feedback_text);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On the special build, each input requests a fresh layout whenever its focus changes.
        final boolean isSpecialBuild = X86DeviceChecker.isSpecialBuild();
        if (isSpecialBuild) {
            feedbackInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    feedbackInput.requestLayout();
                }
            });
        }


        contactInput = (EditText) mRootView.findViewById(R.id.mumu_sdk_uc_feedback_contact);
        // Input is restricted to digits, and the length filter caps it at 11 characters.
        contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (isSpecialBuild) {
            contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contactInput.requestLayout();
                }
            });
        }

        //提交
        submitButton = mRootView.findViewById(R.id.mumu_sdk_uc_feedback_commit);
        // Each click is logged to EventTracker before submitting.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackFunctionButtonClick("意见反馈",
                        "点击提交意见反馈");
                submitFeedback();
            }
        });
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits; returning false for other actions leaves them to
                // default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId){
                    submitFeedback();
                    return true;
                }
                return false;
            }
        });

        TextView srpintServiceTextView = (TextView) mRootView.findViewById(R.id.mumu_sdk_service_view);
        // The whole label text gets one clickable span plus a grey colour span.
        SpannableString spannableString = new SpannableString(srpintServiceTextView.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // The special build passes the customer service info to the host browser as a
                // one-element array; other builds open it in the in-app browser.
                if(X86DeviceChecker.isSpecialBuild()) {
                    MumuUtils.openHostBrowser(new String[]{ServiceConfigHelper.getCustomerServiceInfo()});
                } else {
                    MumuUtils.openInnerBrowser(widget.getContext(), ServiceConfigHelper.getCustomerServiceInfo());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); //去掉下划线
            }

        }, 0, srpintServiceTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0, srpintServiceTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight hides
        // the press colour.
        srpintServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        srpintServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        srpintServiceTextView.setText(spannableString);

        // Sets the initial button state, because the watchers fire only on later edits.
        updateSubmitState();
        EventTracker.trackFunctionPageView("意见反馈");
        return mRootView;
    }

}
