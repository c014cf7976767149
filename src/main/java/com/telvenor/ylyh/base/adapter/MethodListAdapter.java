/*
 * Shows a string array as a list of plain text rows, using the platform's simple_list_item_1
 * layout and its text1 view.
 */
package com.telvenor.ylyh.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One plain text row per entry of the method's detail list.
 */
public class MethodListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The array is stored by reference and must not be null, because getCount reads its length.
	 */
	private final String[] items;

	public MethodListAdapter(Context context, String[] items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent supplies the row's layout params, while attachToRoot false leaves
			// attaching the row to the list.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(items[position]);
		return convertView;
	}
}
