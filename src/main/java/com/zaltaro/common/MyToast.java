/*
 * Toast subclass whose makeText inflates the "app_toast" layout, puts the text in its "toastName"
 * view and sets that as the toast's view with the given duration; call it before show.
 */
package com.zaltaro.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast extends Toast {

	private LayoutInflater inflater;
	
	private Context context;

	public MyToast(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
	}

	/**
	 * An instance method, unlike the static Toast.makeText; each call inflates a new view.
	 */
	public void makeText(CharSequence text, int duration) {
		View v = inflater.inflate(Utils.getResourceIdByName(context.getPackageName(), "layout", "app_toast"), null);

		TextView tv = (TextView) v.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", "toastName"));
		tv.setText(text);
		setView(v);
		setDuration(duration);
	}

}
