/*
 * Server answer that adds a message text and a bind flag, false by default, to the shared result
 * fields.
 */
package com.zaltaro.bean;

public class AgentGetStateResult extends BaseResp {
	private String retMsg;
	private boolean bind;

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}
}
