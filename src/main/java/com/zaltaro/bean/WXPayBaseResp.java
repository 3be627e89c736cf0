/*
 * Extends BaseResp with a JSON data object and a pay type string, which stays "xqt" until
 * setPayType replaces it.
 */
package com.zaltaro.bean;

import org.json.JSONObject;

public class WXPayBaseResp extends BaseResp{

	String payType = "xqt";
	JSONObject dataObj;

	public JSONObject getDataObj() {
		return dataObj;
	}

	public void setDataObj(JSONObject dataObj) {
		this.dataObj = dataObj;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	
	
	
}
