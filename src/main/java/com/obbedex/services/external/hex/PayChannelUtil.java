/*
 * Holds the payment enums used by the pay screens and converts between the nested PayChannel and
 * the package-level PayChannel, which is why the package-level type is always written with its
 * full name. PayResult maps to integer result codes, PayChannel maps to string resources for names
 * and titles, and PayState lists payment states including IDLE.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.R;

public class PayChannelUtil {

    public interface PayCallback {
        void onResult(String resultStr);
    }

    /**
     * 支付结果。
     */
    public enum PayResult {
        SUCCESS,
        FAILED,
        PAYING,
        CANCELED,
        CHARGE_SDK_COIN;

        /**
         * SUCCESS gives 0, CANCELED and FAILED both give 1, CHARGE_SDK_COIN gives 4, and PAYING
         * falls to the default 2.
         */
        public int getCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case CANCELED:
                    return 1;
                case FAILED:
                    return 1;
                case CHARGE_SDK_COIN:
                    return 4;
                default:
                    return 2;
            }
        }
    }

    public enum PayChannel {
        UNKNOWN,
        ALIPAY,
        WEIXIN,
        ALIPAY_QR_CODE,
        WEIXIN_QR_CODE,
        WEIXIN_H5,
        SDK_COIN;

        /**
         * Both Alipay variants share one name resource and all three WeChat variants share
         * another; SDK_COIN has no name resource and returns 0, which is not a valid resource id.
         */
        public int getNameId() {
            switch (this) {
                case ALIPAY:
                case ALIPAY_QR_CODE:
                    return R.string.mumu_sdk_pay_alipay;
                case WEIXIN:
                case WEIXIN_QR_CODE:
                case WEIXIN_H5:
                    return R.string.mumu_sdk_pay_weixin;
                case UNKNOWN:
                    return R.string.mumu_sdk_pay_unknown;
                default:
                    return 0;
            }
        }

        /**
         * Unlike getNameId, the QR code channels get their own titles, and SDK_COIN falls to the
         * unknown title instead of 0.
         */
        public int getTitleId() {
            switch (this) {
                case ALIPAY:
                    return R.string.mumu_sdk_pay_alipay;
                case WEIXIN:
                    return R.string.mumu_sdk_pay_weixin;
                case ALIPAY_QR_CODE:
                    return R.string.mumu_sdk_pay_alipay_qrcode;
                case WEIXIN_QR_CODE:
                    return R.string.mumu_sdk_pay_weixin_qrcode;
                case WEIXIN_H5:
                    return R.string.mumu_sdk_pay_weixin;
                case UNKNOWN:
                default:
                    return R.string.mumu_sdk_pay_unknown;
            }
        }
    }

    /**
     * Maps each of six package-level payment types to its nested channel; any other value,
     * including null, throws a RuntimeException.
     */
    public static PayChannel toPayChannel(com.obbedex.services.external.hex.PayChannel paymentType) {
        if (paymentType == com.obbedex.services.external.hex.PayChannel.ALIAPPPAY) {
            return PayChannel.ALIPAY;
        } else if (paymentType == com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY) {
            return PayChannel.ALIPAY_QR_CODE;
        } else if (paymentType == com.obbedex.services.external.hex.PayChannel.WEIXINAPPPAY) {
            return PayChannel.WEIXIN;
        } else if (paymentType == com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY) {
            return PayChannel.WEIXIN_QR_CODE;
        } else if (paymentType == com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY) {
            return PayChannel.WEIXIN_H5;
        } else if (paymentType == com.obbedex.services.external.hex.PayChannel.SDKCOINPAY) {
            return PayChannel.SDK_COIN;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
    }

    /**
     * Inverse of toPayChannel, so for the six mapped values converting one way and back returns
     * the starting value; UNKNOWN and null throw.
     */
    public static com.obbedex.services.external.hex.PayChannel toPaymentType(PayChannel payChannel) {
        if (payChannel == PayChannel.ALIPAY) {
            return com.obbedex.services.external.hex.PayChannel.ALIAPPPAY;
        } else if (payChannel == PayChannel.ALIPAY_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY;
        } else if (payChannel == PayChannel.WEIXIN) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINAPPPAY;
        } else if (payChannel == PayChannel.WEIXIN_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY;
        } else if (payChannel == PayChannel.WEIXIN_H5) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY;
        } else if (payChannel == PayChannel.SDK_COIN) {
            return com.obbedex.services.external.hex.PayChannel.SDKCOINPAY;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
    }

    /**
     * Unlike PayResult, this enum includes IDLE and has no SDK-coin entry.
     */
    public enum PayState {
        IDLE,
        SUCCESS,
        FAILED,
        PAYING,
        CANCELED
    }

}
