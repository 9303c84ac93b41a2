/*
 * Holds a payment-methods reply, with each @JsonField key mapped onto a public field: the coin
 * balance, the default method key, a recharge-activity flag and a list of PayMethod entries, each
 * with its own key, label, name, enabled flag and reason.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodsResponse extends BaseResponse {

    @SerializeOption
    @JsonField("coin_balance")
    public int coinBalance;

    @SerializeOption
    @JsonField("default_method_key")
    public String defaultChoice;

    @SerializeOption
    @JsonField("has_recharge_activity")
    public boolean hasRechargeActivity;

    @SerializeOption
    @JsonField("items")
    public ArrayList<PayMethod> items;

    public static class PayMethod {
        public static final String KEY_ALIPAY_APP = "payment_alipay_app";
        public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";
        public static final String KEY_QQ_APP = "payment_qq_app";
        public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";
        public static final String KEY_SDK_COIN = "payment_sdk_coin";
        public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";
        public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";
        /**
         * Holds five of the seven KEY_ values and leaves out both QQ keys. Arrays.asList makes the
         * list fixed-size, so add or remove throws UnsupportedOperationException.
         */
        public static final List<String> SUPPORTED_PAY_METHOD = Arrays.asList("payment_alipay_app", "payment_alipay_qrcode", "payment_weixin_qrcode", "payment_weixin_h5", "payment_sdk_coin");
        @SerializeOption
        @JsonField("enabled")
        public boolean enabled;
        @SerializeOption
        @JsonField("key")
        public String key;
        @SerializeOption
        @JsonField("label")
        public String label;
        @SerializeOption
        @JsonField("name")
        public String name;

        @SerializeOption
        @JsonField("reason")
        public String reason;
    }
}
