/*
 * Carries the outcome of a recharge flow as one of three status codes (0, -1 or -2) plus a
 * description, and renders both as JSON-like text.
 */
package com.evvanor.common.model;

public class CommonBackChargeInfo {
	public static final int status_success = 0;
	public static final int status_fail = -1;
	public static final int status_error = -2;

	public static final String success = "充值流程完成";
	public static final String fail = "充值流程未完成";

	public int statusCode;
	public String desc;

	@Override
	public String toString() {
		// statusCode is printed inside quotes, and desc is inserted without escaping.
		return "{ "
				+ " \"statusCode\":  \"" + statusCode + "\", \"desc\":\"" + desc + "\"" + "}";
	}
}
