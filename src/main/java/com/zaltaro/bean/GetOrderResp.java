/*
 * Order answer that wraps one OrderInfo next to the shared result fields.
 */
package com.zaltaro.bean;

public class GetOrderResp extends BaseResp {
	private OrderInfo orderInfo;

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
}
