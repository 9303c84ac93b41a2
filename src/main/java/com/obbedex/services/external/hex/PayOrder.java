/*
 * Mutable holder for a payment order's parameters. Its toString renders them as an
 * ampersand-joined key=value string.
 */
package com.obbedex.services.external.hex;

public class PayOrder {
	private String orderId;
	/**
	 * Defaults are one product, empty strings and picture size "M". extra and qrPicSize have no
	 * setter in this class, and timestamp has none either.
	 */
	private int productCount = 1;
	private String serverId = "";
	private String roleId = "";
	private String reserved = "";
	private String extra = "";
	private long timestamp;
	private String notifyUrl = "";
	private String qrPicSize = "M";
	private Object data;

	public Object getData() {
		return data;
	}

	public void setProductCount(int count) {
		this.productCount = count;
	}

	public void setData(Object obj) {
		this.data = obj;
	}

	public void setNotifyUrl(String url) {
		this.notifyUrl = url;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setOrderId(String id) {
		this.orderId = id;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public String getNotifyUrl() {
		return this.notifyUrl;
	}

	public void setRoleId(String id) {
		this.roleId = id;
	}

	public int getProductCount() {
		return this.productCount;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public String getQrPicSize() {
		return this.qrPicSize;
	}

	public String getReserved() {
		return this.reserved;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public String getServerId() {
		return this.serverId;
	}

	@Override
	public String toString() {
		// orderId, timestamp and data are left out. Values are inserted as is, so a null prints as
		// "null" (roleId null gives roleId=null), and an & or = inside a value changes how the
		// pairs split.
		return String.format(
			"productCount=%s&serverId=%s&roleId=%s&reserved=%s&extra=%s&notifyUrl=%s&qrPicSize=%s", 
			productCount, serverId, roleId, 
			reserved, extra, notifyUrl, qrPicSize
		);
	}
}
