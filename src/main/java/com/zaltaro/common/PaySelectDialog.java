/*
 * Shows a list of strings in a dialog built from the "app_select_amount" layout, using
 * PaySelectAdapter, and passes each item click straight to the PayListener given to the
 * constructor. Touching outside the dialog closes it.
 */
package com.zaltaro.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltaro.adapter.PaySelectAdapter;

import java.util.List;

public class PaySelectDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private PaySelectAdapter adapter;
	private List<String> dataList;
	private PayListener listener;

	public PaySelectDialog(Context context, int theme, List<String> data, PayListener listener) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		dataList = data;
		// The adapter is built here but only attached to the ListView in onCreate, once the layout
		// exists.
		adapter = new PaySelectAdapter(context, dataList);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(Utils.getResourceIdByName(context.getPackageName(), "layout", "app_select_amount"), null);
		setContentView(view);

		ListView list = (ListView) view.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", "payList"));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listener must be non-null; it receives the click's arguments unchanged.
				listener.onItemClick(parent, view, position, id);
			}
		});

		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Asks the window manager to account for screen decorations such as the status bar when
		// laying out the window.
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
	}

	public interface PayListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

}
