/*
 * Fragment where the user types a custom coin amount, sees a live preview of that amount times
 * rate, and on confirm creates a recharge order and hands it to payment. newInstance puts rate and
 * customChoiceId in the arguments, and onCreateView copies them into fields. The text watcher
 * keeps coinCount and the preview current, and the input filter limits what can be typed. The
 * confirm listener reads coinCount and rate when it is clicked. Server replies are ignored once
 * the fragment is no longer added.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class CoinLevelIntentFactory extends BaseFragment {

    /**
     * Multiplier read from the "rate" argument; it stays 0 without arguments, which makes every
     * computed fee 0.
     */
    private int rate;
    /**
     * Latest raw text of the amount field, written after every edit; it is null before the first
     * edit, and the confirm handler treats that as empty.
     */
    private String coinCount;
    private int customChoiceId;
    String payText = "0Mu币";
    private MuMuLoadingButton confirmButton;

    private void initCoinView(View root) {
        final TextView resultView = root.findViewById(R.id.mumu_sdk_custom_pay_platform_coin_result);
        resultView.setText("0Mu币");
        AutoCompleteTextView customPlatFormCoinEdit = root.findViewById(R.id.mumu_sdk_custom_pay_platform_coin_count);
        // onTextChanged refreshes the preview and afterTextChanged records the text, so both
        // follow every edit.
        customPlatFormCoinEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                coinCount = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or non-numeric text previews 0; any exception while computing leaves the
                // previous preview in place.
                if (!TextUtils.isEmpty(s)){
                    try {
                        if (isNumeric(s.toString())) {
                            payText = calcCoinAmount(s.toString(), rate) + "Mu币";
                        } else {
                            payText = "0Mu币";
                        }
                        resultView.setText(payText);
                    } catch (Exception ex) {
                    }
                } else {
                    payText = "0Mu币";
                    resultView.setText(payText);
                }
            }
        });

    }

    /**
     * True only when the text parses as a double and contains a dot: "12.5" is true, while "12"
     * and "1e3" are false.
     */
    public static boolean isDecimal(String str) {
        try {
            Double.parseDouble(str);
            if (str.contains(".")) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a whole number within int range; "2147483648" is false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(String str) {
        return isInteger(str) || isDecimal(str);
    }

    /**
     * Returns 0 for non-numeric text. Whole numbers multiply as ints, so "12" at rate 10 gives
     * 120. Decimals multiply exactly through BigDecimal by the rate field, and intValue truncates,
     * so "0.15" at rate 10 gives 1.5 and then 1.
     */
    private int calcCoinAmount(String coin, int rate) {
        if (!isNumeric(coin)) {
            return 0;
        }
        if (isInteger(coin)) {
            return Integer.parseInt(coin) * rate;
        } else {
            return new BigDecimal(coin)
                    .multiply(new BigDecimal(String.valueOf(this.rate)))
                    .intValue();
        }
    }

    private void initConfirmButton(View root) {
        confirmButton = root.findViewById(R.id.mumu_sdk_input_button);
        confirmButton.setText(R.string.mumu_sdk_alert_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing, and shows no message, when no valid amount has been entered.
                if (TextUtils.isEmpty(coinCount) || !isNumeric(coinCount)) {
                    return;
                }
                try {
                    final int coinFee = calcCoinAmount(coinCount, rate);
                    // A positive amount can still truncate to 0, such as "0.05" at rate 10; that
                    // case only shows a tip.
                    if (coinFee == 0) {
                        ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_sdk_coin_custom_recharge_zero_tips));
                        return;
                    }
                    // Sends the typed amount as a double along with the integer fee and the chosen
                    // option id.
                    SdkApiClient.getInstance().createRechargeOrder(Double.parseDouble(coinCount),
                            coinFee, customChoiceId, new ResponseCallback<OrderRequest>(activity) {
                                @Override
                                public void onFailure(int errorCode, String reason) {
                                    // The reply may arrive after the fragment is detached, and
                                    // getString needs an attached fragment.
                                    if (!isAdded()) return;
                                    ToastUtils.showPlainMessage(reason);
                                }

                                @Override
                                public void onData(final OrderRequest orderData) {
                                    if (!isAdded()) return;
                                    // A missing order body is reported as a network error.
                                    if (orderData == null || orderData.data == null) {
                                        ToastUtils.showPlainMessage(getString(R.string.mumu_sdk_upgrade_err_net_error));
                                    } else {
                                        HashMap<String, Object> pairs = new HashMap<String, Object>();
                                        pairs.put("by_coin_product_id", orderData.data.productId);
                                        pairs.put("by_coin_product_name", orderData.data.productName);
                                        // coinCount is read when the reply arrives, so it reflects
                                        // the field at that moment, not at the time the order was
                                        // sent.
                                        pairs.put("by_coin_product_price", coinCount);
                                        AnalyticsEvents.reportEvent("by_coin_pay_page", pairs);
                                        LaunchActivity.startPayment(activity, orderData.data.orderId,
                                                String.valueOf(orderData.data.productId),
                                                orderData.data.productName, coinCount,
                                                orderData.data.notify_url, null, "", "", 2);
                                    }
                                }
                            });
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_fragment_custom_pay_platform_coin, container, false);
        root.findViewById(R.id.mumu_sdk_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // A true result from handlePayStateBack means the activity handled the close itself;
        // otherwise the activity finishes.
        root.findViewById(R.id.mumu_sdk_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.handlePayStateBack()) {
                    return;
                }
                activity.finish();
            }
        });
        initCoinView(root);
        initConfirmButton(root);
        // Arguments are read after the listeners are installed; this order works because the
        // listeners read rate and customChoiceId only when an event fires.
        Bundle args = getArguments();
        if (args != null) {
            this.rate = args.getInt("rate");
            this.customChoiceId = args.getInt("custom_choice_id");
        }
        EditText editText = root.findViewById(R.id.mumu_sdk_custom_pay_platform_coin_count);

        // Returning null accepts the edit, and returning "" rejects an insertion. Deletions arrive
        // with an empty source, so returning "" keeps them.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String msg = source.toString();

                String text = dest.toString();
                if (TextUtils.isEmpty(msg)) {
                    return "";
                }
                // A leading "." or "0" typed into an empty field becomes "0.", so typing "0" then
                // "5" gives "0.5".
                if (msg.equals(".") && text.length() == 0) {
                    return "0.";//首位输入特殊处理
                }
                if (msg.equals("0") && dest.length() == 0) {
                    return "0.";//首位输入特殊处理
                }

                // A "0" inserted at the very start of non-empty text is refused, so "5" cannot
                // become "05".
                int pos = editText.getSelectionStart();
                if (msg.equals("0") && pos == 0) {
                    return "";//首位再次输入0，直接不给输入
                }
                try {
                    String newText = text.substring(0, dend) + source + text.substring(dend, text.length());
                    double money = Double.parseDouble(newText);
                    // Totals of 1,000,000 or more are refused: "999999" is kept, but a further
                    // digit is not.
                    if (money >= 1000000)//输入总额大于1百万
                    {
                        return "";
                    }
                    // Once the field holds a dot, more than two fraction digits are refused:
                    // "12.34" plus "5" would be "12.345", so it is dropped.
                    if (text.contains(".")) {
                        String[] strs = newText.split("\\.");
                        if (strs.length == 2 && strs[1].length() > 2) {//小数点后两位
                            return "";
                        }
                    }
                } catch (Exception e) {
                    // Text that does not parse as a number is logged and still accepted.
                    Logger.logErrorObjects("custom recharge sdk coin parse edit view content fail");
                }
                return null;//返回null允许改变
            }
        }});
        return root;
    }

    /**
     * Packs rate and customChoiceId into the arguments Bundle under the keys that onCreateView
     * reads.
     */
    public static CoinLevelIntentFactory newInstance(int rate, int customChoiceId) {
        Bundle args = new Bundle();
        args.putInt("rate", rate);
        args.putInt("custom_choice_id", customChoiceId);
        CoinLevelIntentFactory fragment = new CoinLevelIntentFactory();
        fragment.setArguments(args);
        return fragment;
    }
}
