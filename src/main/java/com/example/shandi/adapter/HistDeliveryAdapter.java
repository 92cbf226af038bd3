/*
 * Adapter that shows a list of order maps as rows of hist_delivery_item, one map per row, and
 * reuses recycled row views.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.shandi.R;

import java.util.HashMap;
import java.util.List;

/**
 * 订单列表：编号（或货物名称）、第二行、费用、状态
 */
public class HistDeliveryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys order_id, goods_name, fee and state; the list is kept by
	 * reference, not copied.
	 */
	private List<HashMap<String, String>> list;

	public HistDeliveryAdapter(Context context, List<HashMap<String, String>> list) {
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hist_delivery_item, null);
		}
		// All four fields are set on every call, so a reused row keeps no text from its previous
		// order.
		HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.ordernum)).setText(map.get("order_id"));
		((TextView) convertView.findViewById(R.id.goods_name)).setText(map.get("goods_name"));
		((TextView) convertView.findViewById(R.id.price)).setText(map.get("fee") + "元");
		((TextView) convertView.findViewById(R.id.process)).setText(map.get("state"));
		return convertView;
	}
}
