package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page: type 1 the QQ mailbox page, type 2 a pay page. It always finishes with a
 * result; for a pay page that result holds pay_result.
 */
public class AppWebActivity extends Activity {
	public static final int TYPE_QQ_MAIL = 1;
	public static final int TYPE_PAY = 2;

	private WebView webView;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", TYPE_QQ_MAIL);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			Intent intent = new Intent();
			if (type == TYPE_PAY) {
				intent.putExtra("pay_result", "cancel");
			}
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
