/*
 * Shows a full-screen username and password login screen whose layout and views are looked up by
 * resource name at runtime. Pressing login sends the typed name and the digest from
 * SecurityUtils.getMD5Str to ApiSdk.startLogin under partner "lk". The listener hands the outcome
 * to a Handler, which sends a response to dealDetail and shows a failure text as a toast. A
 * successful LoginMsg is stored in seference and AppConfig and returned to the caller through
 * callBack before the screen finishes. Cancel, the back key and a registration that returns a
 * username also finish with a result built by callBack.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.HashMap;

public class UserPwdLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userEdt;
	private EditText pwdEdt;
	private Button loginBtn;
	private Button cancelBtn;
	/**
	 * Set only when login is pressed; dealDetail reads both fields later, so they hold the values
	 * of the last request sent.
	 */
	private String userName;
	/**
	 * Holds the getMD5Str digest, not the typed text; this digest is what gets saved and returned
	 * to the caller.
	 */
	private String password;
	private TextView registerTv;
	/**
	 * Tags the RegisterActivity launch so onActivityResult can recognise its reply.
	 */
	private static final int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before initPage, because findViewById searches this content view.
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "app_login_user_pwd"));
		initPage();

	}

	private void initPage() {
		userEdt = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "user"));
		pwdEdt = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_password"));
		loginBtn = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_login"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_cancel"));
		registerTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "registerUser"));

		loginBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		registerTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == loginBtn.getId()) {
			userName = userEdt.getText().toString();
			// Only the digest leaves this screen; the raw text stays in the field.
			password = SecurityUtils.getMD5Str(pwdEdt.getText().toString());
			startHttp(userName, password);
		}
		if (id == cancelBtn.getId()) {
			callBack("fail", "back", "", "", "", "", "");
			finish();
		}
		if (id == registerTv.getId()) {
			Intent i = new Intent(UserPwdLoginActivity.this,RegisterActivity.class);
			startActivityForResult(i, REQUEST_CODE);
			// Hides this window while registration runs; onActivityResult shows it again if no
			// username comes back.
			setVisible(false);
		}

	}

	private void startHttp(String user, String password) {
		AppConfig.getInstance().setPartner("lk");
		ApiSdk.get().startLogin("lk", user, password, new HashMap<String, String>(),
				new ApiRequestListener() {

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

				});
		// Shown after the request starts; both listener callbacks call disProgress, so it closes
		// on success and on error.
		showProgress("请稍候...", true, null);

	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity and
	 * handleMessage runs there. A success message carries the response object, a failure message
	 * carries a String for the toast, and any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case AppConfig.FLAG_REQUEST_SUCCESS:
				dealDetail(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(UserPwdLoginActivity.this, (String) msg.obj);
				break;

			}
		};
	};

	private void dealDetail(Object object) {

		// Assumes the success payload is a LoginMsg; any other type throws ClassCastException
		// here.
		LoginMsg msg = (LoginMsg) object;

		if (msg.isResult()) {
			String uid = msg.getUid();
			String token = msg.getAccess_token();
			String userType = msg.getUserType();
			String retMsg = msg.getMsg();
			// Stores the name and digest with the returned user type and an empty fourth value,
			// then records "LK" as the last login.
			seference.saveAccount(userName, password, userType, "");
			seference.saveLastLogin("LK");
			AppConfig.getInstance().saveMap(userName, password, userType, "");
			AppConfig.getInstance().setAccess_token(token);
			AppConfig.getInstance().setUserType(userType);
			// Returns the server's uid and token to the caller. On the else branch the screen
			// stays open and shows the server message.
			callBack("success", retMsg, uid, userName, userType, token, password);
			finish();
		} else {
			Toast.makeText(UserPwdLoginActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Packs the values into an Intent under fixed keys, with openId stored as "uid", and sets it
	 * with RESULT_OK. Callers tell outcomes apart by "result", so a cancel also reports RESULT_OK.
	 * The log line leaves out token and password. This method does not finish the activity; each
	 * caller calls finish itself.
	 */
	public void callBack(String result, String msg, String openId, String userName, String userType, String token,
			String password) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("msg", msg);
		intent.putExtra("uid", openId);
		intent.putExtra("userName", userName);
		intent.putExtra("userType", userType);
		intent.putExtra("token", token);
		intent.putExtra("password", password);
		Log.i("login_data", "result=" + result + ",msg=" + msg + ",openId=" + openId + ",userName="
				+ userName + ",userType=" + userType);
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键
			callBack("fail", "back", "", "", "", "", "");
			finish();
		}
		// Still passes the event to super after the fail result is set.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// An absent or empty username means registration produced nothing, so this screen
			// reappears and waits.
			if (TextUtils.isEmpty(data.getStringExtra("username"))) {
				setVisible(true);
			} else {
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				data.getStringExtra("nickname");
				String uid = data.getStringExtra("uid");
				String retMsg = data.getStringExtra("retMsg");
				userEdt.setText(username);
				// Puts the cursor after the filled-in name, for example at offset 5 for "alice".
				userEdt.setSelection(username.length());
				pwdEdt.setText(password);
				// User type and token come from AppConfig, not from the registration reply.
				callBack("success", retMsg, uid, username, AppConfig.getInstance().getUserType(),
						AppConfig.getInstance().getAccess_token(), password);

				finish();
			}
		}
	}
}
