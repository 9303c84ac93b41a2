/*
 * Models whether the server blocks login, payment and registration, with each JSON boolean read
 * into a primitive field that is false unless parsing or a setter changes it.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

/**
 * 禁止功能列表响应
 */
public class ForbiddenResponse extends Response {
    // 登录
    @Expose
    @SerializedName("login")
    private boolean login;
    // 支付
    @Expose
    @SerializedName("payment")
    private boolean payment;
    // 注册
    @Expose
    @SerializedName("register")
    private boolean register;

    public boolean isLogin() {
        return login;
    }

    public boolean isPayment() {
        return payment;
    }

    public boolean isRegister() {
        return register;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
