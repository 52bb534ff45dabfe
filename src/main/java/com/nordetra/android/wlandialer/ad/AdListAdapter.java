package com.nordetra.android.wlandialer.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordetra.android.wlandialer.R;

import java.util.List;

/**
 * The ad centre's list below its three rows: one ad_item row an ad, each handing its taps to the screen.
 */
final class AdListAdapter extends BaseAdapter {
	private final Context context;
	private final View.OnClickListener listener;
	private final List ads;

	AdListAdapter(Context context, View.OnClickListener listener, List ads) {
		this.context = context;
		this.listener = listener;
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(context, R.layout.ad_item, null);
		row.setOnClickListener(listener);
		return row;
	}
}
