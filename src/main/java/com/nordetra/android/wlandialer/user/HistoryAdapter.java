package com.nordetra.android.wlandialer.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

import java.util.List;

/**
 * The purchase history's rows: order number, time, price and status of each order. A tapped row goes to the
 * screen's listener.
 */
class HistoryAdapter extends ArrayAdapter<HistoryItem> {
	private final View.OnClickListener listener;

	HistoryAdapter(Context context, View.OnClickListener listener, List<HistoryItem> items) {
		super(context, R.layout.buy_history_item, items);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.buy_history_item, null);
			convertView.setOnClickListener(listener);
		}
		HistoryItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.order_no)).setText(item.orderNo);
		((TextView) convertView.findViewById(R.id.order_time)).setText(item.time);
		((TextView) convertView.findViewById(R.id.order_price)).setText(item.price);
		((TextView) convertView.findViewById(R.id.order_status)).setText(item.status);
		return convertView;
	}
}
