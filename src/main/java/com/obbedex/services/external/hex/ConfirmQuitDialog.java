/*
 * Shows a cancellable two-button confirmation dialog and reports a confirm tap through a callback.
 * showDialog creates the fragment, hands it the listener and shows it under the tag of
 * AlertDialog2's simple name. onCreate applies the dialog style, onCreateView inflates the layout,
 * and onViewCreated sets the subtitle and wires the buttons. The first button only dismisses the
 * dialog, while the second dismisses it and then calls the listener.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.view.AlertDialog2;

public class ConfirmQuitDialog extends DialogFragment {

    /**
     * Set only through showDialog, and held in a plain field rather than in the arguments bundle.
     */
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void showDialog(FragmentActivity activity, OnConfirmListener listener) {
        ConfirmQuitDialog dialog = new ConfirmQuitDialog();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
        dialog.setCancelable(true);
    }

    private void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when it is called before the dialog is created, which is why
        // it runs in onCreate.
        setStyle(STYLE_NORMAL, R.style.MuMuSdkConfirmDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mumu_sdk_confirm_quit, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView subtitle = view.findViewById(R.id.mumu_sdk_subtitle);
        View cancel = view.findViewById(R.id.mumu_sdk_input_button_1);
        View confirm = view.findViewById(R.id.mumu_sdk_input_button_2);
        // Each view is wired only if the layout contains its id, so a layout that lacks one of
        // them still shows without crashing.
        if (subtitle != null) {
            subtitle.setText(R.string.mumu_sdk_unbind_wechat_alert);
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog before calling the listener. The listener is not
                    // kept when the fragment is recreated, so it may be null here.
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
    }
}
