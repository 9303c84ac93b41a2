/*
 * Drives a six-box pay password screen, either for setting a password (mode 0) or for confirming
 * one (any other mode), and the mode picks the layout in onCreateView. Each box holds one
 * character. Typing moves focus forward, delete clears the current box or steps back, and getCode
 * joins the boxes into the code. The next button is enabled only while the joined code has six
 * characters and locked is false. showAction sets the header text and the button's click handler.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuLoadingButton;

/**
 * 支付密码的设置/确定逻辑。
 */
public class PayPasswordFragment extends BaseFragment {

    private final EditText[] codeInputs = new EditText[6];
    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    protected int mode = 0;
    /**
     * While true, enableNextButton returns early and the button stays disabled.
     */
    protected boolean locked = false;
    protected MuMuLoadingButton nextButton;
    private TextView titleView;
    /**
     * Set to true the first time isCodeComplete sees any code text, and not reset here.
     */
    public boolean touched = false;

    /**
     * Needs onCreateView to have run first, since titleView and nextButton are assigned there.
     */
    protected void showAction(String mHeaderContent, View.OnClickListener clickListener) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(mHeaderContent);
        nextButton.setText(getString(R.string.mumu_sdk_user_center_next));
        nextButton.setOnClickListener(clickListener);
    }

    protected boolean isCodeComplete() {
        if (!TextUtils.isEmpty(getCode()) && !touched) {
            touched = true;
        }
        // Completeness is judged by length only: six boxes with one character each give 6.
        return !TextUtils.isEmpty(getCode()) && getCode().length() == 6;
    }

    /**
     * Each setText("") fires that box's watcher, which disables the next button; focus then
     * returns to the first box.
     */
    protected void clearCodeInputs() {
        for (int i = 0; i < codeInputs.length; i++) {
            codeInputs[i].setText("");
        }
        if (codeInputs[0] != null) {
            codeInputs[0].requestFocus();
        }
    }

    protected void disableNextButton() {
        nextButton.setEnabled(false);
        // The 0.6 alpha shows the disabled state visually.
        nextButton.findViewById(R.id.mumu_sdk_input_button).setAlpha(0.6f);
    }

    protected void enableNextButton() {
        // A locked screen ignores enable requests.
        if (locked) {
            return;
        }
        nextButton.setEnabled(true);
        nextButton.findViewById(R.id.mumu_sdk_input_button).setAlpha(1f);
    }

    /**
     * Joins the boxes in order, so empty boxes simply make the result shorter.
     */
    protected String getCode() {
        StringBuilder sb = new StringBuilder();
        for (EditText input : this.codeInputs) {
            sb.append(input.getText().toString());
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if (mode == 0) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.mumu_sdk_fragment_set_pay_pwd, container, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.mumu_sdk_fragment_commit_pay_pwd, container, false);
        }

        titleView = (TextView) view.findViewById(R.id.mumu_sdk_pay_sub_title);
        TextView subtitleView = view.findViewById(R.id.mumu_sdk_subtitle);
        nextButton = (MuMuLoadingButton) view.findViewById(R.id.mumu_sdk_input_button);

        view.findViewById(R.id.mumu_sdk_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.mumu_sdk_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If handlePayStateBack returns true, the activity has handled the close itself;
                // otherwise the activity finishes.
                if (activity.handlePayStateBack()) {
                    return;
                }
                activity.finish();
            }
        });

        codeInputs[0] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code1);
        codeInputs[1] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code2);
        codeInputs[2] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code3);
        codeInputs[3] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code4);
        codeInputs[4] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code5);
        codeInputs[5] = view.findViewById(R.id.mumu_sdk_coin_pay_page_code6);

        for (int i = 0; i < codeInputs.length; i++) {
            EditText input = codeInputs[i];
            input.setOnKeyListener(new View.OnKeyListener() {
                                       @Override
                                       public boolean onKey(View v, int keyCode, KeyEvent event) {
                                           // On a delete press, the loop finds the focused box. A
                                           // filled box is cleared in place. An empty box clears
                                           // the previous box and moves focus to it. An empty
                                           // first box, and any other key, fall through to default
                                           // handling.
                                           if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                               for (int i = 0; i < codeInputs.length; i++) {
                                                   if (codeInputs[i].isFocused()) {
                                                       if (!codeInputs[i].getText().toString().isEmpty()) {
                                                           codeInputs[i].clearComposingText();
                                                           codeInputs[i].setText("");
                                                           return true;
                                                       } else if (i > 0) {
                                                           codeInputs[i - 1].setText("");
                                                           codeInputs[i - 1].requestFocus();
                                                           return true;
                                                       }
                                                   }
                                               }

                                               return false;
                                           } else {
                                               return false;
                                           }
                                       }
                                   }

            );
            // A final copy of the index lets the watcher use it, since the loop variable is not
            // effectively final.
            final int position = i;
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Logger.log("");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Logger.log("");
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only boxes 0 to 4 move focus forward, because the last box has no next one.
                    if (!editable.toString().isEmpty() && position < 5) {
                        codeInputs[position + 1].requestFocus();
                    }
                    // Rechecked after every change, so the button follows the current code length.
                    if (isCodeComplete()) {
                        enableNextButton();
                    } else {
                        disableNextButton();
                    }
                }
            });
        }
        // Opens the keyboard on the first box and starts with the button disabled until six
        // characters are entered.
        CommonUtils.showKeyboard(getContext(), codeInputs[0]);
        disableNextButton();

        return view;
    }

}
