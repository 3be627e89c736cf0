/*
 * Public fields of a WeChat user profile answer. privilege holds a list of strings and may stay
 * null.
 */
package com.zaltaro.bean;

import java.util.ArrayList;

public class AppWXUserInfo {
	public boolean isSuccess;
	public String errcode;
	public String errmsg;
	public String openid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public ArrayList<String> privilege;
	public String unionid;
}
