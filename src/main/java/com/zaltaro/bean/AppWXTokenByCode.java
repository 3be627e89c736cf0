/*
 * Public text fields of an OAuth token answer, plus a success flag.
 */
package com.zaltaro.bean;

public class AppWXTokenByCode {
	public boolean isSuccess;
	public String errcode;
	public String errmsg;
	public String access_token;
	public String expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
}
