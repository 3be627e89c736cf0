/*
 * Shared base for the SDK screens. onCreate opens the saved-account store in seference, and
 * showProgress and disProgress put up and take down a progress dialog tied to a running request.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;

/**
 * Base of the SDK's screens: the saved accounts and the progress dialog.
 */
public class BaseActivity extends Activity {

	protected Seference seference;
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seference = new Seference(this);
	}

	/**
	 * Each call replaces the dialog reference, so disProgress only ever closes the latest dialog.
	 */
	public void showProgress(String msg, boolean cancelable, ApiAsyncTask task) {
		dialog = new CustomDialog(this, Utils.getResourceIdByName(getPackageName(), "style", "MyDialog"), msg, task);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void disProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
