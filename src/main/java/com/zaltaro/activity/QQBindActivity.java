/*
 * Lets the user enter a QQ number, sends a bind request through ApiSdk, and then offers to open
 * the mail login page before returning a result to the caller. startBindQQ checks the input, locks
 * the field and button, and starts the request. The listener callbacks post a Message to handler,
 * which updates the views on the thread that created it. The screen's state lives in the views
 * themselves: a disabled number field means a request is pending or has succeeded, and a visible
 * tvTips means the bind succeeded. onClick, onKeyDown and onActivityResult read that state, and
 * every exit goes through callBack.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.bean.BaseResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class QQBindActivity extends Activity implements View.OnClickListener {
	/**
	 * These are the what codes for handler messages. WEB_QQLOGIN is instead the request code for
	 * the web activity, and onActivityResult checks it.
	 */
	private static final int BIND_SUCCESS = 0;
	private static final int BIND_FAIL = 1;
	private static final int WEB_QQLOGIN = 2;
	private EditText edtQQNumber; // 获取QQ号文本框
	private Button btnConfirm; // 动作按钮
	private TextView tvTips; // 提示信息
	private TextView tvDescription;

	/**
	 * Applies bind replies to the views. The button is re-enabled in every case. On success the
	 * field stays disabled and tvTips becomes visible, which switches onClick to opening the mail
	 * page. On failure the field is re-enabled so the user can try again. Any message ends with a
	 * long toast of msg.obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			btnConfirm.setEnabled(true);
			String data;
			switch (msg.what) {
			case BIND_SUCCESS:
				tvTips.setVisibility(View.VISIBLE);
				tvDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(msg.obj.toString());
				btnConfirm.setText("登录邮箱");
				break;
			case BIND_FAIL:
				// 重新允许输入
				tvDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(msg.obj.toString());
				edtQQNumber.setEnabled(true);
				break;
			}
			data = (String) msg.obj;
			Toast.makeText(QQBindActivity.this, data, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout",
				"app_qq_bind"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
		super.onCreate(savedInstanceState);

	}

	private void init() {
		edtQQNumber = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "edtQQNumber"));
		btnConfirm = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btnConfirm"));
		tvTips = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "tvTips"));
		tvDescription = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "tvDescription"));

		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An enabled field means no successful bind yet, so a click starts a request. While a
		// request is pending the button is disabled, so the else branch is reached only after a
		// success has made tvTips visible.
		if (edtQQNumber.isEnabled()) {
			startBindQQ();
		} else {

			if (tvTips.getVisibility() == View.VISIBLE) {
				Intent intentWeb = new Intent(this, AppWebActivity.class);
				Bundle bd = new Bundle();
				bd.putString("url",
						"https://w.mail.qq.com/cgi-bin/loginpage");
				bd.putInt("type", AppWebActivity.TYPE_QQ_MAIL);
				intentWeb.putExtras(bd);
				startActivityForResult(intentWeb, WEB_QQLOGIN);
			}
		}
	}

	/**
	 * Both onActivityResult and onKeyDown use this, so every exit of this screen reports through
	 * the same result and msg extras.
	 */
	private void callBack(String result, String msg) {
		System.out.println("callBack:" + result + "," + msg);
		Intent it = new Intent();
		it.putExtra("result", result);
		it.putExtra("msg", msg);
		// Reports to the caller with result code FLAG_BIND_QQ and closes. "result" is "success" or "fail".
		setResult(AppConfig.FLAG_BIND_QQ, it);
		finish();
	}

	/**
	 * Accepts any text of five or more characters. Empty or shorter input shows an error on the
	 * field through AppConfig.Error and returns false. Digits are not checked, so "abcde" passes.
	 */
	private boolean verifyQQ() {
		boolean bVerify = false;
		String QQNumber = edtQQNumber.getText().toString();
		if (TextUtils.isEmpty(QQNumber)) {
			AppConfig.Error(this, edtQQNumber, "不能为空");
		} else if (QQNumber.length() < 5) {
			AppConfig.Error(this, edtQQNumber, "格式错误");
		} else {
			bVerify = true;
		}
		return bVerify;
	}

	private void startBindQQ() {

		if (verifyQQ()) {
			tvDescription.setText("正在申请绑定，请稍后…");
			tvDescription.setVisibility(View.VISIBLE);
			// Both controls are locked before the request so a second tap cannot send a duplicate.
			// handler re-enables the button when a reply arrives.
			btnConfirm.setEnabled(false);
			edtQQNumber.setEnabled(false);
			String QQNumber = edtQQNumber.getText().toString();
			ApiSdk.get().startBindQQ(QQNumber, new ApiRequestListener() {

				@Override
				public void onSuccess(Object obj) {
					BaseResp msg = (BaseResp) obj;
					int retCode = msg.getRetCode();
					System.out.println("QQBind" + msg.getMsg());
					Message message = new Message();
					// Only retCode 0 counts as success. Every other code becomes BIND_FAIL and
					// carries the server's message text.
					switch (retCode) {
					case 0:
						message.what = BIND_SUCCESS;
						message.obj = msg.getMsg();
						handler.sendMessage(message);
						break;
					default:
						message.what = BIND_FAIL;
						message.obj = msg.getMsg();
						handler.sendMessage(message);
						break;
					}
				}

				@Override
				public void onError(int statusCode) {
					System.out.println("QQBind" + statusCode);
					// A network error carries no server text, so a fixed message is shown and the
					// status code goes only to stdout.
					handler.sendMessage(handler.obtainMessage(BIND_FAIL, "网络好像不太给力"));
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the web page is reported to the caller as success, whatever its
		// resultCode.
		if (requestCode == WEB_QQLOGIN) {
			callBack("success", "成功。");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back is consumed here. A visible tvTips (bind succeeded) reports success, otherwise the
		// caller gets a cancel. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (tvTips.getVisibility() == View.VISIBLE) {
				callBack("success", "成功。");
			} else {
				callBack("fail", "用户取消。");
			}
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}

		return isBack;
	}
}
