/*
 * Lets the user type a code and redeem it for a coupon. The button or the Enter key sends the
 * trimmed text to exchange. exchange clears the field, shows a loading dialog and calls the SDK
 * API client. On success the listener, if set, receives the new coupon and a success toast
 * appears.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.CouponResponse2;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastUtils;

public class CouponExchangeView extends FrameLayout {
    private TextView exchangeButton;
    private EditText codeInput;
    private ExchangeListener listener;

    public CouponExchangeView(Context context) {
        this(context, null);
    }

    public CouponExchangeView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CouponExchangeView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        View.inflate(context, R.layout.mumu_sdk_coupon_item_exchange, this);
        codeInput = (EditText) this.findViewById(R.id.mumu_sdk_uc_coupon_exchange_code);
        exchangeButton = (TextView) this.findViewById(R.id.mumu_sdk_uc_coupon_exchange_btn);
        // Keeps the button enabled only while the field holds something other than whitespace: "
        // " disables it, while " A1 " enables it.
        codeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean enable = charSequence != null && (charSequence.toString().trim().length() > 0);
                exchangeButton.setEnabled(enable);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only a real Enter key event that comes with no action or with the send action
                // starts an exchange. Returning false lets the editor carry on with its normal
                // handling.
                if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && ((i == EditorInfo.IME_NULL) || (i == EditorInfo.IME_ACTION_SEND))) {//回车键
                    String code = codeInput.getText().toString().trim();
                    exchange(code);
                }
                return false;
            }
        });
        exchangeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String code = codeInput.getText().toString().trim();
                exchange(code);
            }
        });
    }

    private void exchange(String code) {
        // Final so that both callback paths below can dismiss the same dialog.
        final LoadingDialog dialog = LoadingDialog.create(getActivity());
        // Clearing the field before the request returns also disables the button through the text
        // watcher.
        codeInput.setText("");
        SdkApiClient.getInstance().exchangeCode(code, new ActivityCallback<CouponResponse2>(getActivity()){
            // Dismisses the dialog whenever the callback shows a toast, after the parent class has
            // shown it.
            @Override
            public void showToast(String s) {
                super.showToast(s);
                dialog.dismiss();
            }

            @Override
            public void handleResult(CouponResponse2 couponResponse2) {
                dialog.dismiss();
                // The listener is told only when the response carries coupon info and a listener
                // is set; the success toast appears either way.
                if (couponResponse2.getInfo() != null && listener != null){
                    listener.onExchanged(couponResponse2.getInfo());
                }
                ToastUtils.showSuccessWithDuration(getContext(), getContext().getString(R.string.mumu_sdk_coupon_success_exchange), 0);
            }
        });
    }


    public CouponExchangeView setExchangeListener(ExchangeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ExchangeListener {
        void onExchanged(CouponResponse.Coupon coupon);
    }

    /**
     * Precondition: the view must be created with an Activity context, because the cast throws
     * ClassCastException for any other context.
     */
    public Activity getActivity() {
        if (getContext() == null) {
            return null;
        }
        return (Activity) getContext();
    }
}
