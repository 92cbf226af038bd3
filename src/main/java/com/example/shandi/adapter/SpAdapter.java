/*
 * Adapter for a plain list of strings, each shown in the sptext field of a spinner_item row;
 * BaseAdapter's drop-down view uses getView too, so the open list looks the same.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.shandi.R;

import java.util.List;

/**
 * 下拉框（城市、货物类型）
 */
public class SpAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public SpAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused; only their text is replaced below.
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
		}
		((TextView) convertView.findViewById(R.id.sptext)).setText(list.get(position));
		return convertView;
	}
}
