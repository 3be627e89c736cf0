/*
 * Loads one order into the static fields of XqtPayForZFB and keeps the listener that callback()
 * later reports to.
 */
package com.zaltaro.pay;

import android.util.Log;

import com.zaltaro.http.PayResultListener;
import com.xqt.now.paysdk.XqtPayForZFB;

public class XqtAlipay {
	private static final String TAG = "XqtAlipay";
	private static PayResultListener payListener = null;

	 private static void prePayMessage(String orderId, int amount, String orderName,
			String orderDetail, String consumerId, String notifyUrl, String sign, PayResultListener listener) {
		Log.d(TAG, "orderId=" + orderId + ", amount=" + amount + ", orderName="
				+ orderName + ", orderDetail=" + orderDetail + ", consumerId="
				+ consumerId + ", notifyUrl=" + notifyUrl + ", sign="
				+ sign);

		// Amount is scaled by 100 and sent as text, e.g. 6 gives "600"; int arithmetic wraps for
		// amounts above 21474836.
		int ammountCent =  amount * 100;
		XqtPayForZFB.consumerId = consumerId;
		XqtPayForZFB.mhtOrderName = orderName;
		XqtPayForZFB.mhtOrderAmt = String.valueOf(ammountCent);
		XqtPayForZFB.mhtOrderDetail = orderDetail;
		XqtPayForZFB.mhtOrderNo = orderId;
		XqtPayForZFB.notifyUrl = notifyUrl;
		XqtPayForZFB.superid = "100000";
		XqtPayForZFB.sign = sign;
		payListener = listener;
	}

	/**
	 * Needs prePayMessage to have stored a listener first; payListener starts as null.
	 */
	static void callback(String payResult) {
		payListener.onResult(payResult);
	}
}
