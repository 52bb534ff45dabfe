package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.PointRecord;

import java.util.List;

/** The bean history's rows: what for, when, and the beans credited (+) or spent (-). */
public class HistoryAdapter extends ArrayAdapter<PointRecord> {

	public HistoryAdapter(Context context, List<PointRecord> records) {
		super(context, R.layout.history_item, records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointRecord record = getItem(position);
		return row(convertView, parent, record.description, record.date, (record.typeFlag ? "-" : "+") + record.points);
	}

	/** A history_item row (the one given, or a new one) showing a movement. */
	static View row(View convertView, ViewGroup parent, String description, String date, String amount) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
		((TextView) view.findViewById(R.id.history_description)).setText(description);
		((TextView) view.findViewById(R.id.history_date)).setText(date);
		((TextView) view.findViewById(R.id.history_amount)).setText(amount);
		return view;
	}
}
