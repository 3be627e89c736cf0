/*
 * Singleton that starts a Heepay WeChat payment by handing the plug-in one comma-joined argument.
 */
package com.zaltaro.pay;

import android.app.Activity;

import com.heepay.plugin.api.HeepayPlugin;
import com.zaltaro.bean.HfbPayInfo;
import com.zaltaro.http.PayResultListener;

/**
 * WeChat pay through Heepay: its plug-in answers PayActivity.onActivityResult.
 */
public class HfbWXPay {
	// Heepay's pay type of WeChat
	private static final String PAY_TYPE_WECHAT = "30";

	private static HfbWXPay instance = null;

	private HfbWXPay() {}

	public static HfbWXPay getInstance() {
		if (instance == null) {
			instance = new HfbWXPay();
		}

		return instance;
	}

	public void pay(Activity activity, HfbPayInfo payInfo, final PayResultListener listener) {
		// The order is token id, agent id, bill number, then the pay type, giving text like
		// tok,agent,bill,30.
		HeepayPlugin.pay(activity, payInfo.getTokenId() + "," + payInfo.getAgentId() + "," + payInfo.getBillNo() + ","
				+ PAY_TYPE_WECHAT);
	}

}
