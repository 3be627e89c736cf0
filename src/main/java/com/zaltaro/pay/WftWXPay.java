package com.zaltaro.pay;

import android.app.Activity;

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

	public void pay(Activity activity, WftPayInfo payInfo, final PayResultListener listener) {
	}

}
