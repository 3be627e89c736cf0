/*
 * Common base of the server answers: a success flag, a numeric return code and a message, which
 * default to false, 0 and null.
 */
package com.zaltaro.bean;

public class BaseResp {
	private boolean result;
	private int retCode;
	private String msg;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
