/*
 * Serializable payment order passed through the SDK: server, role and product details, amounts,
 * callback URLs and info, signatures, and result fields such as state and msg. Most accessors are
 * plain. getSociaty and getProductId fill in a default on read and store it back: "0" for sociaty,
 * and an id derived from the amount for productId. The user id is copied from the QxUser singleton
 * when the order is constructed and cannot be changed afterward.
 */
package com.evvanor.common.model;

import android.text.TextUtils;

import java.io.Serializable;

public class QxOrder implements Serializable {

	private String serverId;
	private String gameName;
	private String orderId;
	/**
	 * Evaluated on each construction, so an order created before QxUser.userId is set keeps that
	 * earlier value, and setUid does not change it.
	 */
	private String uid = QxUser.getInstance().userId;
	private String token;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String productName;
	private String productId;
	private String callbackURL;
	private String ext_callbackURL;
	private String ext_callback_info;
	/**
	 * amount is an int and drives the derived product id; saleAmount is a separate float that
	 * nothing here ties to it.
	 */
	private int amount;
	/*支付金额*/
	private float saleAmount;
	/**
	 * Starts at -1 rather than 0, so an unset rate can be told apart from one set to 0.
	 */
	private int rate = -1;
	/**
	 * Starts as an empty string, so it is non-null until a setter passes null.
	 */
	private String callback_info = "";
	private String sociaty;
	private String lastMoney;
	private boolean onlyNeedPay;
	private String vipLevel;
	private String time;
	private String des;
	private int chargeMount;
	private boolean state;
	private String msg;
	private String orderSign;
	private String ext_signature;
	/**
	 * cut_pay, cpOrderId and chargeUrl likewise start as empty strings.
	 */
	private String cut_pay = "";
	private String cpOrderId = "";
	private String chargeUrl = "";
	private String channelProductId;
	private String  ext;

	public String getChannelProductId() {
		return channelProductId;
	}

	public void setChannelProductId(String channelProductId) {
		this.channelProductId = channelProductId;
	}


	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getChargeUrl() {
		return chargeUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cp_order_id) {
		this.cpOrderId = cp_order_id;
	}

	public String getCut_pay() {
		return cut_pay;
	}

	public void setCut_pay(String cut_pay) {
		this.cut_pay = cut_pay;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * A null or empty value becomes "0" and is stored, so after one call toString also shows "0".
	 */
	public String getSociaty() {
		if (TextUtils.isEmpty(sociaty)) {
			sociaty = "0";
		}
		return sociaty;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

	public String getLastMoney() {
		return lastMoney;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}


	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Ignores its argument, so uid keeps the value captured at construction.
	 */
	@Deprecated
	public void setUid(String uid) {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public QxOrder() {
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}


	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * A null or empty productId is derived from the amount and stored; for example, amount 6 gives
	 * "Id6". Because it is stored, a later setAmount(30) still leaves "Id6" until setProductId is
	 * called.
	 */
	public String getProductId() {
		if (TextUtils.isEmpty(productId)) {
			this.productId = "Id" + getAmount();
		}
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}


	public float getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(float saleAmount) {
			this.saleAmount = saleAmount;
	}


	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}


	/**
	 * The accessor name is camel case while the field is callback_info; the ext_signature,
	 * ext_callbackURL and ext_callback_info accessors below follow the same pattern.
	 */
	public String getCallBackInfo() {
		return callback_info;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callback_info = callBackInfo;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public boolean isOnlyNeedPay() {
		return onlyNeedPay;
	}

	public void setOnlyNeedPay(boolean onlyNeedPay) {
		this.onlyNeedPay = onlyNeedPay;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getChargeMount() {
		return chargeMount;
	}

	public void setChargeMount(int chargeMount) {
		this.chargeMount = chargeMount;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrderSign() {
		return orderSign;
	}

	public void setOrderSign(String orderSign) {
		this.orderSign = orderSign;
	}

	public String getExtSignature() {
		return ext_signature;
	}

	public void setExtSignature(String extSignature) {
		this.ext_signature = extSignature;
	}

	public String getExtCallbackURL() {
		return ext_callbackURL;
	}

	public void setExtCallbackURL(String extCallbackURL) {
		this.ext_callbackURL = extCallbackURL;
	}

	public String getExtCallbackInfo() {
		return ext_callback_info;
	}

	public void setExtCallbackInfo(String extCallbackInfo) {
		this.ext_callback_info = extCallbackInfo;
	}

	/**
	 * Labelled CommonSdkChargeInfo and printing only part of the fields; saleAmount, ext, the
	 * signatures, cpOrderId and others are left out. Fields are printed raw, so productId and
	 * sociaty show null until their getters have filled them.
	 */
	@Override
	public String toString() {
		return "CommonSdkChargeInfo [serverId=" + serverId + ", serverName="
				+ serverName + ", roleId=" + roleId + ", roleName=" + roleName
				 + ", productName=" + productName
				+ ", productId=" + productId + ", callbackURL=" + callbackURL
				+ ", amount=" + amount + ", rate=" + rate + ", callback_info="
				+ callback_info + ", gameName=" + gameName + ", orderId="
				+ orderId + ", uid=" + uid + ", token=" + token + ", sociaty="
				+ sociaty + ", lastMoney=" + lastMoney + ", roleLevel="
				+ roleLevel + ", onlyNeedPay=" + onlyNeedPay + ", vipLevel="
				+ vipLevel + "" + "]";
	}
}
