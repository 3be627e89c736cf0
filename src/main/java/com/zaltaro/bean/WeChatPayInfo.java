/*
 * WeChat pay parameters that setData reads from a server JSON object. The order they belong to is
 * set on its own through setOrderInfo.
 */
package com.zaltaro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayInfo {
	private OrderInfo orderInfo;
	private String appid;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String sign;

	/**
	 * Reads six keys in order. A missing key throws JSONException, which is printed and turned
	 * into false; fields read before it have already been overwritten.
	 */
	public boolean setData(JSONObject jsonObj) {
		try {
			appid = jsonObj.getString("appid");
			partnerId = jsonObj.getString("partnerid");
			prepayId = jsonObj.getString("prepayid");
			nonceStr = jsonObj.getString("noncestr");
			timeStamp = jsonObj.getString("timestamp");
			sign = jsonObj.getString("sign");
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

	public String getAppid() {
		return appid;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String toString() {
		// Prints only appid, partnerId and prepayId; the nonce, timestamp and sign are kept out.
		return "appid=" + appid + ", partnerId=" + partnerId + ", prepayId=" + prepayId;
	}
}
