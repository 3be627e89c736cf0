/*
 * Nickname answer holding a return text and the nickname, next to the shared result fields.
 */
package com.zaltaro.bean;

public class NicknameMsg extends BaseResp {
	private String retMsg;
	private String nickName;

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
