/*
 * Mutable bean for one payment order: every field has a plain getter and setter that stores the
 * value as given with no checks, and toString prints every field.
 */
package com.netease.yofun.external.data;

/**
 * 支付信息，游戏传入Api.pay，并随HubAction.onPay回调
 */
public class PayInfo {

    /**
     * 游戏订单号
     */
    private String gameOrderId;

    /**
     * 商品ID
     */
    private String goodsId;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商品数量
     */
    private int goodsCount;

    /**
     * 商品单价
     */
    private int goodsPrice;

    /**
     * 订单金额
     */
    private int orderPrice;

    /**
     * 实际支付金额
     */
    private int actualPrice;

    /**
     * 币种，例如CNY
     */
    private String currency;

    /**
     * 游戏服务端接收支付结果的地址
     */
    private String notifyUrl;

    /**
     * 透传字段
     */
    private String reserved;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    /**
     * Stored as given; nothing here ties orderPrice to goodsCount times goodsPrice (for example 3
     * items at 600 would give 1800) or keeps actualPrice at or below orderPrice, so each field
     * must be set on its own.
     */
    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        // Prints all ten fields, including notifyUrl and reserved; a null String field appears as
        // the text null, since string concatenation turns a null reference into "null", and an
        // unset int field prints as 0.
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsCount=" + goodsCount + ", goodsPrice=" + goodsPrice + ", orderPrice=" + orderPrice
                + ", actualPrice=" + actualPrice + ", currency=" + currency + ", notifyUrl=" + notifyUrl
                + ", reserved=" + reserved + "}";
    }
}
