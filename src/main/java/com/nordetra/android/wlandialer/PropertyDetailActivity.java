/*
 * Shows one of two history panels, score or ticket, with two tab buttons choosing which one is
 * visible; the score tab is selected when the screen opens.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nordetra.android.wlandialer.view.ScoreHistoryLayout;
import com.nordetra.android.wlandialer.view.TicketHistoryLayout;

public class PropertyDetailActivity extends Activity implements View.OnClickListener {
	private LinearLayout scoreTab;
	private LinearLayout ticketTab;
	private ScoreHistoryLayout scoreHistory;
	private TicketHistoryLayout ticketHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_detail);
		findViewById(R.id.btnback).setOnClickListener(this);
		scoreTab = (LinearLayout) findViewById(R.id.btn_property_tab_score);
		ticketTab = (LinearLayout) findViewById(R.id.btn_property_tab_k);
		scoreHistory = (ScoreHistoryLayout) findViewById(R.id.tab_scorehistory_layout);
		ticketHistory = (TicketHistoryLayout) findViewById(R.id.tab_tickethistory_layout);

		scoreTab.setOnClickListener(this);
		ticketTab.setOnClickListener(this);
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btn_property_tab_score:
			selectTab(0);
			break;
		case R.id.btn_property_tab_k:
			selectTab(1);
			break;
		}
	}

	/**
	 * Index 0 selects the score tab and shows its history, index 1 the ticket tab and its history;
	 * any other index changes nothing. Selected state and visibility are set together so the
	 * highlighted tab matches the panel shown.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			scoreTab.setSelected(true);
			ticketTab.setSelected(false);
			scoreHistory.setVisibility(View.VISIBLE);
			ticketHistory.setVisibility(View.GONE);
			break;
		case 1:
			scoreTab.setSelected(false);
			ticketTab.setSelected(true);
			scoreHistory.setVisibility(View.GONE);
			ticketHistory.setVisibility(View.VISIBLE);
			break;
		}
	}
}
