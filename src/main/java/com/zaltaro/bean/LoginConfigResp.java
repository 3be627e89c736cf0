/*
 * Holds a login configuration response: a return code and message, a spreader, a version string,
 * four integer state values and a result flag. Every field is read and written through a plain
 * getter and setter. toString lists every field except isResult.
 */
package com.zaltaro.bean;

public class LoginConfigResp {

	private int RetCode;
	private String RetMsg;
	private String Spreader;
	private String Version;
	private int WXState;
	private int SJState;
	private int ZHState;
	private int YKState;
	/**
	 * Kept separate from RetCode and set on its own; nothing here derives one from the other.
	 */
	private boolean isResult;
	
	public int getRetCode() {
		return RetCode;
	}
	public void setRetCode(int retCode) {
		RetCode = retCode;
	}
	public String getRetMsg() {
		return RetMsg;
	}
	public void setRetMsg(String retMsg) {
		RetMsg = retMsg;
	}
	public String getSpreader() {
		return Spreader;
	}
	public void setSpreader(String spreader) {
		Spreader = spreader;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public int getWXState() {
		return WXState;
	}
	public void setWXState(int wXState) {
		WXState = wXState;
	}
	public int getSJState() {
		return SJState;
	}
	public void setSJState(int sJState) {
		SJState = sJState;
	}
	public int getZHState() {
		return ZHState;
	}
	public void setZHState(int zHState) {
		ZHState = zHState;
	}
	public int getYKState() {
		return YKState;
	}
	public void setYKState(int yKState) {
		YKState = yKState;
	}
	
	
	public boolean isResult() {
		return isResult;
	}
	public void setResult(boolean isResult) {
		this.isResult = isResult;
	}
	@Override
	public String toString() {
		return "LoginConfigResp [RetCode=" + RetCode + ", RetMsg=" + RetMsg + ", Spreader=" + Spreader + ", Version="
				+ Version + ", WXState=" + WXState + ", SJState=" + SJState + ", ZHState=" + ZHState + ", YKState="
				+ YKState + "]";
	}
}
