/*
 * Sample host game that starts the SDK, turns on test mode and opens the SDK login. A single
 * TextView shows whatever text comes back: first the init message, then the login result.
 */
package com.seltedor.fivestaryyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.common.AppInitListener;

/**
 * The example game: it starts the SDK in test mode, opens the login and shows what comes back.
 */
public class MainActivity extends Activity {
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultView = new TextView(this);
		setContentView(resultView);
		AppSdk.AppInitInterface(this, 1001, "example-app-key", "example", new AppInitListener() {
			@Override
			public void Success(String msg) {
				resultView.setText(msg);
			}
		});
		// Set before AppLoginInterface runs, so the login starts with test mode already on.
		AppSdk.AppSetTestInterface(true);
		AppLogin appLogin = new AppLogin();
		appLogin.setParam("Partner", "lk");
		appLogin.setParam("Spreader", "SDK");
		AppSdk.AppLoginInterface(this, appLogin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		StringBuilder text = new StringBuilder("requestCode=" + requestCode + " resultCode=" + resultCode);
		// Each extra becomes its own key=value line under the two codes. A result whose extras
		// hold result=success adds that exact line. With no intent or no extras, only the codes
		// are shown.
		if (data != null && data.getExtras() != null) {
			for (String key : data.getExtras().keySet()) {
				text.append('\n').append(key).append('=').append(data.getExtras().get(key));
			}
		}
		resultView.setText(text);
	}
}
