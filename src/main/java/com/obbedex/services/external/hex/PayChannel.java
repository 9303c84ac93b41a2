/*
 * A fixed set of payment channels, each pairing a lowercase wire name with a numeric index from 1
 * to 9.
 */
package com.obbedex.services.external.hex;

public enum PayChannel {
    ALIAPPPAY("aliapppay", 1),
    ALISUPERQRPAY("alisuperqrpay", 2),
    WEIXINAPPPAY("weixinapppay", 3),
    WEIXINQRPAY("weixinqrpay", 4),
    WEIXINH5PAY("weixinh5pay", 5),
    QQAPPPAY("qqapppay", 6),
    QQQRPAY("qqqrpay", 7),
    EPAY("epay", 8),
    SDKCOINPAY("sdkcoinpay", 9);  // 游戏币支付

    private String name;
    private int index;

    PayChannel(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the wire name, so string concatenation yields "aliapppay" rather than the constant
     * name ALIAPPPAY.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
