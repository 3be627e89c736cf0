/*
 * Login answer carrying the user id, access token and user type on top of the shared result
 * fields. RegOrLoginResp extends it.
 */
package com.zaltaro.bean;

public class LoginMsg extends BaseResp {
	private String uid;
	private String access_token;
	private String userType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
