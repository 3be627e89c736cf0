/*
 * Shows a non-dimming loading dialog built from the "app_load" layout with an optional tip line,
 * tied to an ApiAsyncTask. While the dialog is cancelable, pressing back cancels that task before
 * the normal dialog handling runs; setCancelable keeps the local flag in step with the Dialog's
 * own.
 */
package com.zaltaro.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltaro.http.ApiAsyncTask;

public class CustomDialog extends Dialog {

	private Context context;
	private String text;
	private LayoutInflater inflater;
	private ApiAsyncTask task;
	private boolean cancelable;

	public CustomDialog(Context context, int theme, String text, ApiAsyncTask task) {
		super(context, theme);
		this.text = text;
		this.task = task;
		inflater = LayoutInflater.from(context);
		this.context = context;
		cancelable = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(Utils.getResourceIdByName(context.getPackageName(), "layout", "app_load"), null);
		setContentView(view);
		
		TextView textView = (TextView) view.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", "progressTips"));
		// An empty text hides the tip view entirely; any other value, null included, is passed to
		// setText.
		if ("".equals(text)) {
			textView.setVisibility(View.GONE);
		}else {
			textView.setText(text);
		}
		
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dimAmount of 0 leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key, and only while cancelable, cancels the task; the event still goes to
		// super, which handles closing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
			if (task != null)
				task.cancel(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}

	public static interface AppListener {
		public void onClick();

	}

}
