/*
 * Holds a token id and an order info object. setData fills only the token id, taken from the JSON
 * key "token_id".
 */
package com.zaltaro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WftPayInfo {
	private OrderInfo orderInfo;
	private String tokenId;

	/**
	 * Returns false after printing the stack trace when getString throws, for example when
	 * "token_id" is absent. orderInfo is never touched here.
	 */
	public boolean setData(JSONObject jsonObj) {
		try {
			setTokenId(jsonObj.getString("token_id"));
			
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

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

}
