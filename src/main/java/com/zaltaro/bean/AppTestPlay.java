/*
 * Server answer that carries an account's open id, user name, password, token and user type on top
 * of the shared result fields. Every value is a string and stays null until set.
 */
package com.zaltaro.bean;

public class AppTestPlay extends BaseResp {
	private String openId;
	private String userName;
	private String passWord;
	private String token;
	private String userType;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
