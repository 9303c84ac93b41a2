/*
 * Shows the privacy page and reports the user's answer to the MuMuApiImpl handler. Confirm
 * finishes the activity and reports acceptance. Cancel opens a second dialog whose confirm
 * finishes the activity and reports refusal and whose close button returns to the page. Each page
 * button also sends a privacy_dialog_event report: 3 for confirm and 2 for cancel.
 */
package com.obbedex.services.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;

import java.util.HashMap;

public class PrivacyDialogFragment extends BaseFragment implements BackPressListener2 {
    /**
     * Created anew on each cancel press and kept so that the button handlers can dismiss it.
     */
    private Dialog cancelDialog;
    private View contentView;

    /**
     * Arguments start empty. onResume reads the page text from the privacy_content key and shows
     * empty text when that key is absent.
     */
    public static PrivacyDialogFragment newInstance() {
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void showCancelDialog() {
        cancelDialog = new Dialog(getActivity(), R.style.MuMuSdkDialogThemeCenterDisplay);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.mumu_sdk_privacy_cancel_dialog);
        Window window = cancelDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }

            // A transparent window background leaves only the layout's own drawing visible around
            // the centred dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Button confirmBtn = (Button) cancelDialog.findViewById(R.id.mumu_sdk_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelDialog != null) {
                    cancelDialog.dismiss();

                    activity.finishSafely();
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
                }
            }
        });

        Button closeBtn = (Button) cancelDialog.findViewById(R.id.mumu_sdk_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                }
            }
        });

        cancelDialog.show();
    }

    /**
     * Returns true for every back press, reporting it as handled. Within this class, only the
     * buttons finish the activity.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The passed inflater is not used. One built from the fragment's context inflates the page
        // without attaching it, since the fragment returns the view itself.
        LayoutInflater installer = LayoutInflater.from(getContext());
        contentView = installer.inflate(R.layout.mumu_sdk_privacy_dialog_page, container, false);
        contentView.findViewById(R.id.mumu_sdk_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishSafely();
                MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true, "");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("privacy_dialog_event", 3);
                AnalyticsEvents.reportEvent("privacy_dialog_event", params);
            }
        });

        contentView.findViewById(R.id.mumu_sdk_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Cancel is reported before the second dialog opens, so it is counted even if the
                // user then closes that dialog and stays on the page.
                params.put("privacy_dialog_event", 2);
                AnalyticsEvents.reportEvent("privacy_dialog_event", params);

                showCancelDialog();
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the text is rebuilt from the argument every time the fragment
        // comes back to the front.
        String content = getArguments().getString("privacy_content", "");
        try {
            HtmlTextView textView = (HtmlTextView)contentView.findViewById(R.id.mumu_sdk_tips);
            // Html.fromHtml turns anchors into clickable spans, and the spannable buffer lets
            // HtmlTextView find them on touch. Any exception here is logged and the text is left
            // as it was.
            textView.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
