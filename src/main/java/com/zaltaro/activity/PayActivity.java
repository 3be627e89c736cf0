/*
 * Loading screen shown while a payment runs, which other code can reach through a static instance.
 * On each resume it checks the paying flags of Pay and WeChatPay. The first flag triggers a result
 * query; the second reports a cancel to the game and closes the screen. Results of a started
 * activity with result code 4128 are turned into toasts and, for known response codes, a game
 * callback.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.common.Utils;
import com.zaltaro.pay.Pay;
import com.zaltaro.pay.PayResult;
import com.zaltaro.pay.WeChatPay;
import com.zaltaro.pay.XqtWXPay;

/**
 * 支付结果提示Activity
 */
public class PayActivity extends Activity {
	
    /**
     * Set in onCreate and cleared by closeLoading; it holds only the latest created instance.
     */
    private static PayActivity instance = null;
    private TextView progressTips;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features are requested before any content is set, as Android requires of
	    // requestWindowFeature.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceId(this, "layout", "app_load"));
		progressTips = (TextView) this.findViewById(Utils.getResourceId(this, "id", "progressTips"));
		progressTips.setText("启动支付...");
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume:paying="+Pay.getInstance().isPaying());
		if(Pay.getInstance().isPaying()){
			progressTips.setText("查询结果...");
			// The flag is cleared before querying so a later resume does not start another query.
			Pay.getInstance().setPaying(false);
			XqtWXPay.getInstance().queryResult();
		}
		// Resuming while this flag is set is treated as a cancel: the flag is cleared, the game
		// gets "cancel" and the screen closes.
		if(WeChatPay.getInstance().isPaying()){
			WeChatPay.getInstance().setPaying(false);
			Pay.callback2GameWechat("cancel");
			finish();
		}
	}
	
	
	/**
	 * 关闭Loading
	 */
	public static void closeLoading(){
	    // Does nothing when no instance is held. Clearing the reference makes later calls no-ops
	    // until onCreate runs again.
	    if(instance != null){
	        instance.finish();
	        instance = null;
	    }
	}
	
	/**
	 * 获取当前Activity实例
	 * @return
	 */
	public static PayActivity getInstance(){
	    // Returns null before onCreate and after closeLoading.
	    return instance;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 4128 is handled. respCode "01" reports success to the game, "00" or
		// "-1" report failure, and other codes do nothing.
		if (resultCode == 4128) {
			String respCode = data.getExtras().getString("respCode");
			String respMessage = data.getExtras().getString("respMessage");
			if (!TextUtils.isEmpty(respCode)) {
				if ("01".equals(respCode))// 支付成功
				{

					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT)
						.show();
					// 成功后回调游戏
					Pay.callback2Game("success");
				}

				if ("00".equals(respCode))// 支付失败
				{
					Toast.makeText(getApplicationContext(), "支付失败...",
							Toast.LENGTH_SHORT).show();
					Pay.callback2Game("failed");
				}
				if ("-1".equals(respCode))
				{
					Toast.makeText(getApplicationContext(), "支付失败",
							Toast.LENGTH_SHORT).show();
					Pay.callback2Game("failed");
				}
			}
			// respMessage is checked separately, so both parts can show a toast for the same
			// result. This part only shows toasts and calls nothing back.
			if (!TextUtils.isEmpty(respMessage)) {
				PayResult payResult = new PayResult(respMessage);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(this, "支付结果确认中",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}

			}

		}

	}

}
