/*
 * Alipay channel. pay appends the sign to the order text and runs the Alipay PayTask off the main
 * thread. Back on the UI thread, it maps the status code to success, cancel or failure for the
 * game.
 */
package com.zaltaro.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zaltaro.http.PayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Alipay: hands the server's signed order to Alipay's pay task and reports its answer.
 */
public class Alipay {
	private static Alipay instance = null;

	private Alipay() {
	}

	public static Alipay getInstance() {
		if (instance == null) {
			instance = new Alipay();
		}
		return instance;
	}

	public void pay(final Activity activity, final String billno, String payInfo, String sign,
			final PayResultListener listener) {
		final String orderText = buildOrderText(payInfo, sign);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking call runs on the new thread; its answer is then handed to the UI
				// thread.
				PayResult payResult = new PayResult(new PayTask(activity).pay(orderText, true));
				final String resultStatus = payResult.getResultStatus();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 9000 paid, 6001 cancelled by the user
						if (TextUtils.equals(resultStatus, "9000")) {
							Pay.callback2Game(Pay.PAY_RESULT_SUCCESS, billno, listener);
						} else if (TextUtils.equals(resultStatus, "6001")) {
							Pay.callback2Game(Pay.PAY_RESULT_CANCEL, billno, listener);
						} else {
							// Any other code, or a missing status, counts as failed.
							Pay.callback2Game(Pay.PAY_RESULT_FAILED, billno, listener);
						}
					}
				});
			}
		}).start();
	}

	private String buildOrderText(String payInfo, String sign) {
		try {
			// The sign is URL-encoded and quoted. Through the string concatenation, a null sign
			// becomes the text null.
			return payInfo + "&sign=\"" + URLEncoder.encode("" + sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
