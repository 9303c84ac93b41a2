/*
 * Shows a small confirm dialog built from one layout, either confirm-only or confirm-and-cancel,
 * and reports the choice to a listener. The static show methods set the type, title and listener
 * on a new fragment before showing it. onViewCreated then reads those fields to set the title and
 * wire the buttons.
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

public class ConfirmDialogFragment extends DialogFragment {

  private String type = "";
  private ConfirmListener listener;
  /**
   * -1 means no title was given, so the layout's own subtitle text is kept.
   */
  private int titleResId = -1;

  public interface ConfirmListener {

    void onCancel();

    void onConfirm();
  }

  private void setTitleRes(int resId) {
    this.titleResId = resId;
  }

  /**
   * No listener is set here, so pressing confirm only closes the dialog.
   */
  public static void showConfirm(FragmentActivity activity, int titleResId) {
    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    fragment.setType("type_only_confirm");
    fragment.setTitleRes(titleResId);
    // Both show methods use the simple name of AlertDialog2 as the fragment tag.
    fragment.show(activity.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
    fragment.setCancelable(true);
  }

  public static void showConfirmCancel(FragmentActivity activity, int titleResId,
      ConfirmListener listener) {
    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    fragment.setType("type_confirm_and_cancel");
    fragment.setTitleRes(titleResId);
    fragment.setListener(listener);
    fragment.show(activity.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
    fragment.setCancelable(true);
  }


  private void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  private void setType(String type) {
    this.type = type;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle takes effect only when called before the dialog is created, hence its place in
    // onCreate.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.MuMuSdkConfirmDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return View.inflate(getContext(), R.layout.mumu_sdk_confirm_quit, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView title = view.findViewById(R.id.mumu_sdk_subtitle);
    View cancelButton = view.findViewById(R.id.mumu_sdk_input_button_1);
    View confirmButton = view.findViewById(R.id.mumu_sdk_input_button_2);
    if (title != null && titleResId != -1) {
      title.setText(titleResId);
    }
    if (cancelButton != null) {
      // In the confirm-only form the cancel button is removed from the layout rather than wired;
      // any other type value, including the default empty string, shows it.
      if (type.equals("type_only_confirm")) {
        cancelButton.setVisibility(View.GONE);
      } else {
        cancelButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is dismissed before the listener runs, so listener code sees it already
            // closing.
            dismiss();
            if (listener != null) {
              listener.onCancel();
            }
          }
        });
      }
    }
    if (confirmButton != null) {
      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          if (listener != null) {
            listener.onConfirm();
          }
        }
      });
    }
  }
}
