/*
 * Singleton that starts a payment through PayPlugin.unifiedAppPay with the token id from
 * WftPayInfo. It forwards the plugin's result string, unchanged, to Pay.callback2Game along with
 * the order's bill number.
 */
package com.zaltaro.pay;

import android.app.Activity;

import com.swiftpass.pay.PayPlugin;
import com.zaltaro.bean.WftPayInfo;
import com.zaltaro.http.PayResultListener;

public class WftWXPay {
	private static WftWXPay instance = null;

	private WftWXPay() {}

	public static WftWXPay getInstance() {
		if (instance == null) {
			instance = new WftWXPay();
		}

		return instance;
	}

	public void pay(Activity activity, final WftPayInfo payInfo, final PayResultListener listener) {
		PayPlugin.unifiedAppPay(activity, payInfo.getTokenId(), new PayPlugin.PayCallback() {
			@Override
			public void onResult(String result) {
				Pay.callback2Game(result, payInfo.getOrderInfo().getBillno(), listener);
			}
		});
	}

}
