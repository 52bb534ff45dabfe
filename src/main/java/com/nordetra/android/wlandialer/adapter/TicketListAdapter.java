package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.TicketRecord;

import java.util.List;

/** The ticket history's rows: what for, when, and the tickets got (+) or used (-). */
public class TicketListAdapter extends ArrayAdapter<TicketRecord> {

	public TicketListAdapter(Context context, List<TicketRecord> records) {
		super(context, R.layout.history_item, records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketRecord record = getItem(position);
		return HistoryAdapter.row(convertView, parent, record.description, record.date,
				(record.type == 2 ? "-" : "+") + record.tickets);
	}
}
