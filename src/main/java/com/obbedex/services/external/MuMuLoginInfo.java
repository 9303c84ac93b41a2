/*
 * Serializable bean that carries one login result to MuMuLoginCallback. It holds an outcome code
 * with a message, the login source, user identity and tokens, and account flags. Fields start at
 * defaults, with source unknown and every flag false, and the setters fill them. Nothing is
 * validated, so any int may be stored as code or source.
 */
package com.obbedex.services.external;

import java.io.Serializable;

public class MuMuLoginInfo implements Serializable {

    /**
     * 登录成功
     */
    public final static int MUMU_LOGIN_SUCCESS = 0;
    /**
     * 登录取消
     */
    public final static int MUMU_LOGIN_CANCEL = 1;

    /**
     * 权限错误
     */
    public final static int MUMU_LOGIN_PERMISSION_ERR = 2;

    /**
     * 登录来源(100,未知;101,sdk界面;102,根据上次登录信息自动登录;103,切换账号)
     */
    public final static int MUMU_LOGIN_SOURCE_UNKNOWN = 100;

    public final static int MUMU_LOGIN_SOURCE_SDK_UI = 101;
    public final static int MUMU_LOGIN_SOURCE_TOKEN = 102;
    public final static int MUMU_LOGIN_SOURCE_SWITCH_ACCOUNT = 103;

    /**
     * Defaults to 100, so a result where setSource never ran reports an unknown source.
     */
    private int source = MUMU_LOGIN_SOURCE_UNKNOWN;
    /**
     * 是否绑定手机，默认未绑定
     */
    private boolean bindMobile = false;
    /**
     * 是否设置密码，默认未设置
     */
    private boolean setPsw = false;
    /**
     * These strings stay null until set, and their getters then return null rather than an empty
     * string.
     */
    private String nickName;
    private String uid;
    /**
     * userToken and gameUserToken are held apart, each with its own setter, and neither is filled
     * from the other.
     */
    private String userToken;
    private String gameUserToken;


    /**
     * 是否为注册
     */
    private boolean register = false;


    /**
     * 是否已经绑定wechat
     */
    private boolean bindWechat = false;


    /**
     * Has no initializer, so it starts at 0, the same value as MUMU_LOGIN_SUCCESS. A result built
     * without setCode therefore reads as a success.
     */
    private int code;

    /**
     * Null unless setMsg runs, so callers should not assume a message comes with every code.
     */
    private String msg;

    public int getCode() {
        return code;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSource() {
        return source;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public String getUid() {
        return uid;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
