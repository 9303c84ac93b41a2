/*
 * Holds the account state and tokens of a login and turns part of it into a MuMuLoginInfo for
 * callers. Setting login to false also reports a game logout through EventTracker.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuLoginInfo;

import java.io.Serializable;

public class LoginResult implements Serializable {
	private int uid;
	private String token;
	private String username;
	private String gameUid;
	private String gameToken;
	private String platformToken;
	private String mobile;
	/**
	 * Public and not carried over by convert.
	 */
	public String openId;
	private boolean priorLogin = false;
	private boolean login = false;
	private boolean bindMobile = false;
	private boolean setPsw = false;
	private boolean register = false;
	private boolean lastSignInWithPassword = false;
	private boolean bindWechat = false;

	/**
	 * Always sets code 0; the result's uid comes from the string gameUid, not the int uid, and
	 * mobile, platformToken, openId and the prior-login, login and password-sign-in flags are left
	 * out.
	 */
	public MuMuLoginInfo convert( int source) {
		MuMuLoginInfo result = new MuMuLoginInfo();
		result.setCode(0);
		result.setSource(source);
		result.setNickName(getUsername());
		result.setUid(getGameUid());
		result.setGameUserToken(getGameToken());
		result.setUserToken(getToken());
		result.setRegister(isRegister());
		result.setBindMobile(isBindMobile());
		result.setSetPsw(isSetPsw());
		result.setBindWechat(isBindWechat());
		return result;
	}

	public String getGameToken() {
		return gameToken;
	}
	public String getGameUid() {
		return gameUid;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPlatformToken() {
		return platformToken;
	}
	public String getToken() {
		return token;
	}
	public int getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public boolean isBindMobile() {
		return bindMobile;
	}
	public boolean isBindWechat() {
		return bindWechat;
	}
	public boolean isLastSignInWithPassword() {
		return lastSignInWithPassword;
	}
	public boolean isLogin() {
		return login;
	}
	public boolean isPriorLogin() {
		return priorLogin;
	}
	public boolean isRegister() {
		return register;
	}
	public boolean isSetPsw() {
		return setPsw;
	}
	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}
	public void setBindWechat(boolean bindWechat) {
		this.bindWechat = bindWechat;
	}
	public void setGameToken(String gameToken) {
		this.gameToken = gameToken;
	}
	public void setGameUid(String gameUid) {
		this.gameUid = gameUid;
	}
	public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
		this.lastSignInWithPassword = lastSignInWithPassword;
	}
	public void setLogin(boolean login) {
		this.login = login;
		// Runs on every false value, even when already logged out, so each such call reports
		// another logout with an empty argument.
		if (!login) {
			EventTracker.trackGameLogout("");
		}
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPlatformToken(String platformToken) {
		this.platformToken = platformToken;
	}
	public void setPriorLogin(boolean priorLogin) {
		this.priorLogin = priorLogin;
	}
	public void setRegister(boolean register) {
		this.register = register;
	}
	public void setSetPsw(boolean setPsw) {
		this.setPsw = setPsw;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
