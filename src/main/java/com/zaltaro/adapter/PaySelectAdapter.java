/*
 * Adapts a list of amount strings into list rows that show each string followed by "元". getView
 * reuses recycled rows through a ViewHolder stored as the row tag. It resolves the layout and view
 * ids by name only when a new row is inflated. getItem returns null and getItemId returns 0 for
 * every position, so row content comes only from dataList.
 */
package com.zaltaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.common.Utils;

import java.util.List;

public class PaySelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> dataList;
	private Context context;
	
	public PaySelectAdapter(Context context , List<String> data) {
		this.inflater = LayoutInflater.from(context);
		dataList = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(Utils.getResourceIdByName(context.getPackageName(), "layout", "pay_select_amount_list_style"), null);
			holder.pointImage = (ImageView) convertView.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", "image"));
			holder.amount = (TextView) convertView.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", "Amount"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, the entry "30" is shown as "30元".
		holder.amount.setText(dataList.get(position) + "元");
		return convertView;
	}
	
	/**
	 * Caches the looked-up views on the row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView pointImage;
		public TextView amount;
	}

}
