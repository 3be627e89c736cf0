/*
 * Heepay order data. setData fills the token, agent and bill ids from JSON, while the order is
 * attached separately through setOrderInfo.
 */
package com.zaltaro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HfbPayInfo {
	private OrderInfo orderInfo;
	private String tokenId;
	private String agentId;
	private String billNo;

	/**
	 * Returns false if any key is missing. Values read before the missing key stay set.
	 */
	public boolean setData(JSONObject jsonObj) {
		try {
			tokenId = jsonObj.getString("token_id");
			agentId = jsonObj.getString("agent_id");
			billNo = jsonObj.getString("agent_bill_id");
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

	public String getTokenId() {
		return tokenId;
	}

	public String getAgentId() {
		return agentId;
	}

	public String getBillNo() {
		return billNo;
	}
}
