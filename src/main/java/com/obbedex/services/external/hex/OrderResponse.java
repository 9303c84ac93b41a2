/*
 * Response model whose data object carries the order id and integer status read from the orderid
 * and status JSON keys.
 */
package com.obbedex.services.external.hex;

public class OrderResponse extends BaseResponse {

	@SerializeOption
	@JsonField(value = "data")
	public OrderData data;

	public static class OrderData {

		@SerializeOption
		@JsonField(value = "orderid")
		public String orderId;

		@SerializeOption
		@JsonField(value = "status")
		public int status;

	}

}
