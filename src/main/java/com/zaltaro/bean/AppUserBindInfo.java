/*
 * Server answer listing what is tied to an account: mobile number, QQ id, e-mail, ID card number
 * and name, on top of the shared result fields. Each is a string that stays null until its setter
 * runs.
 */
package com.zaltaro.bean;

public class AppUserBindInfo extends BaseResp {
	private String authMobileNo;
	private String bindQQ;
	private String eMail;
	private String iDCardNumber;
	private String name;

	public String getAuthMobileNo() {
		return authMobileNo;
	}

	public void setAuthMobileNo(String authMobileNo) {
		this.authMobileNo = authMobileNo;
	}

	public String getBindQQ() {
		return bindQQ;
	}

	public void setBindQQ(String bindQQ) {
		this.bindQQ = bindQQ;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getIDCardNumber() {
		return iDCardNumber;
	}

	public void setIDCardNumber(String iDCardNumber) {
		this.iDCardNumber = iDCardNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
