/*
 * Full-screen activity with no title that turns a pay-parameter string into a web pay page and
 * reports the result. pay() stores the listener, order id and parameters in static fields and
 * launches this activity. onCreate opens AppWebActivity for a result only while isToPay is true.
 * onActivityResult maps the returned pay_result to Pay's result constants, toasts and finishes.
 */
package com.zaltaro.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.PayResultListener;

public class UnionPaySFT extends Activity {
	private static final String PAY_URL = "https://pay.example/v1/Pay/AllPayMethods";

	/**
	 * Static so that pay() can hand them to the instance the system creates; each pay() call
	 * overwrites them.
	 */
	private static boolean isToPay;
	private static PayResultListener mCallback;
	private static final int REQ_CODE    = 1001;
	private static String mOrderId;
	private static String mPayParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "null_activity"));
	
		if (isToPay == true) {
			startPay();
		}
	}

	public static void pay(Activity activity,String orderId, String payParams, PayResultListener callback) {
		
		mCallback = callback;
		mOrderId = orderId;
		mPayParams = payParams;
		
		activity.startActivity(new Intent(activity, UnionPaySFT.class));
	}

	private void startPay() {

		Intent intent = new Intent(this, AppWebActivity.class);
		Bundle bundle = new Bundle();
		// The parameters are appended after a question mark, e.g. "amount=10" gives PAY_URL
		// followed by "?amount=10".
		bundle.putString("url", PAY_URL+"?"+mPayParams);
		bundle.putInt("type", AppWebActivity.TYPE_PAY);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String result = data.getExtras().getString("pay_result");
		Log.i("UnionPay", "pay_result=" + result);
		// Compared ignoring case. Success is reported the same way whether or not result_data is
		// present. Any value other than success, fail or cancel reaches no listener, but the
		// activity still finishes.
		if (result.equalsIgnoreCase("success")) {
			if (data.hasExtra("result_data")) {
				msg = "支付成功";
				Pay.callback2Game(Pay.PAY_RESULT_SUCCESS, mOrderId, mCallback);
				AppConfig.showMyToast(msg);
			} else {
				msg = "支付成功";
				Pay.callback2Game(Pay.PAY_RESULT_SUCCESS, mOrderId, mCallback);
				AppConfig.showMyToast(msg);
			}
		} else if (result.equalsIgnoreCase("fail")) {
			msg = "支付失败";
			AppConfig.showMyToast(msg);
			Pay.callback2Game(Pay.PAY_RESULT_FAILED, mOrderId, mCallback);
		} else if (result.equalsIgnoreCase("cancel")) {
			msg = "支付取消";
			AppConfig.showMyToast(msg);
			Pay.callback2Game(Pay.PAY_RESULT_CANCEL, mOrderId, mCallback);
		}
		finish();
	}

	
	@Override
	protected void onDestroy() {
		// Cleared so that a later launch without setToPay(true) does not reopen the pay page.
		isToPay = false;
		super.onDestroy();
	}
	
	public static boolean isToPay() {
		return isToPay;
	}

	public static void setToPay(boolean isToPay) {
		UnionPaySFT.isToPay = isToPay;
	}
}
