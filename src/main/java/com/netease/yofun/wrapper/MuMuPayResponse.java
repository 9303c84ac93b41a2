/*
 * Holds the create-order response that PackInApiImpl.pay receives from the hub server. Each field
 * is bound by its SerializedName to a response key, and the getters feed MuMuApi.pay. The app
 * order id, product id, product name, actual price and callback url are read there; order price
 * and product price are not. Prices are in fen, and pay turns the actual price into yuan before
 * handing it on.
 */
package com.netease.yofun.wrapper;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;
import com.netease.yofun.network.data.PayResponse;

public class MuMuPayResponse extends PayResponse {
    /**
     * 订单金额，单位分
     */
    @SerializedName("order_price")
    @Expose
    private int orderPrice;
    /**
     * 实际支付金额
     */
    @SerializedName("actual_price")
    @Expose
    private int actualPrice;
    /**
     * 订单号
     */
    @SerializedName("app_order_id")
    @Expose
    private String appOrderId;

    /**
     * Passed unchanged to MuMu pay as the product id, together with productName.
     */
    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("product_name")
    @Expose
    private String productName;
    /**
     * 单位分
     */
    @SerializedName("product_price")
    @Expose
    private int productPrice;
    /**
     * 服务端接收回调的地址
     */
    @SerializedName("callback_url")
    @Expose
    private String callbackUrl;

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * pay divides this value by 100 as a double and passes it as a string. For example, 650
     * becomes "6.5", 600 becomes "6.0" and 1 becomes "0.01".
     */
    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getAppOrderId() {
        return appOrderId;
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
