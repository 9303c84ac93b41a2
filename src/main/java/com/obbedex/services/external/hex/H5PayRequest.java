/*
 * Parses payment parameters from a web-page URI query into public fields. It also collects the
 * result-display values into resultBundle.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class H5PayRequest {
    public String price;
    public String productName;
    public String productId;
    public String appOrderId;
    public String callbackUrl;
    public String payType;
    public String coinBalance;
    public String customRechargeAmount;
    public String payResultTitle;
    public String payResultContent;
    public String goodsType;
    public String payCoin;
    public String freeCoin;
    public Bundle resultBundle;

    public H5PayRequest(Uri uri) {
        // Android's getQueryParameter returns the decoded first value, or null when the parameter
        // is absent, so any of these fields may be null.
        this.appOrderId = uri.getQueryParameter("app_order_id");
        this.productId = uri.getQueryParameter("product_id");
        this.productName = uri.getQueryParameter("product_name");
        this.price = uri.getQueryParameter("price");
        this.callbackUrl = uri.getQueryParameter("callback_url");
        uri.getQueryParameter("custom_data");
        uri.getQueryParameter("server_id");
        uri.getQueryParameter("role_id");
        this.payType = uri.getQueryParameter("pay_type");
        this.payCoin = uri.getQueryParameter("pay_coin");
        this.freeCoin = uri.getQueryParameter("free_coin");
        this.coinBalance = uri.getQueryParameter("coin_balance");
        this.customRechargeAmount = uri.getQueryParameter("custom_recharge_amount");
        this.payResultTitle = uri.getQueryParameter("pay_result_title");
        this.payResultContent = uri.getQueryParameter("pay_result_content");
        this.goodsType = uri.getQueryParameter("goods_type");
        Logger.debug("H5PayRequest", "onJsPrompt: coinBalance = " + this.coinBalance + "   customRechargeAmount = " + this.customRechargeAmount);
        // Only non-empty title, content and goods type are copied, so the bundle holds between
        // zero and three string entries under the same keys as the query.
        this.resultBundle = new Bundle();
        if (!TextUtils.isEmpty(this.payResultTitle)) {
            this.resultBundle.putString("pay_result_title", this.payResultTitle);
        }

        if (!TextUtils.isEmpty(this.payResultContent)) {
            this.resultBundle.putString("pay_result_content", this.payResultContent);
        }

        if (!TextUtils.isEmpty(this.goodsType)) {
            this.resultBundle.putString("goods_type", this.goodsType);
        }
    }
}
