/*
 * Pay parameters of another channel that setData reads from JSON: consumer id, order id, notify
 * address, sign and query sign. An OrderInfo is attached separately.
 */
package com.zaltaro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class XqtPayInfo {
	private OrderInfo orderInfo;
	private String consumerId;
	private String orderId;
	private String notifyUrl;
	private String sign;
	private String querySign;

	/**
	 * All five keys are required. The first missing one makes it return false, and fields read
	 * before it stay set.
	 */
	public boolean setData(JSONObject jsonObj) {
		try {
			consumerId = jsonObj.getString("consumerid");
			orderId = jsonObj.getString("orderid");
			notifyUrl = jsonObj.getString("notifyurl");
			sign = jsonObj.getString("sign");
			querySign = jsonObj.getString("querysign");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getSign() {
		return sign;
	}

	public String getQuerySign() {
		return querySign;
	}
}
