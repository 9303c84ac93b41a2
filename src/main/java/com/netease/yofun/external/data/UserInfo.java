/*
 * Mutable holder for a logged-in user: uid and token have both getters and setters, while nickName
 * and source can only be set.
 */
package com.netease.yofun.external.data;

/**
 * 登录用户信息，随HubAction.onLogin回调给游戏
 */
public class UserInfo {

    /**
     * 用户ID；登录成功后为hub的用户ID
     */
    private String uid;

    /**
     * 用户登录凭证
     */
    private String token;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 登录方式，HubCode.SOURCE_LOGIN_CODE_*
     */
    private int source;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // The only place nickName and source are read back; a source that was never set prints as
        // 0, the int default.
        return "UserInfo{uid=" + uid + ", token=" + token + ", nickName=" + nickName + ", source=" + source + "}";
    }
}
