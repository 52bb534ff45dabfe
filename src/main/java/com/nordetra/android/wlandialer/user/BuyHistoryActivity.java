/*
 * Shows a purchase-history list with a back button that closes the screen. The list is filled in
 * onCreate with ten fixed sample entries, which go to HistoryAdapter together with this activity.
 */
package com.nordetra.android.wlandialer.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nordetra.android.wlandialer.R;

import java.util.ArrayList;
import java.util.List;

public class BuyHistoryActivity extends Activity implements View.OnClickListener {

	private ListView historyList;
	
	private List histories = new ArrayList();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnback :
				finish();
				break;
				
			default :
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_history);
		findViewById(R.id.btnback).setOnClickListener(this);
		historyList = (ListView) findViewById(R.id.histories);
		// Each pass adds one sample row, so order numbers end in the digits 0 to 9. Time, price
		// and status are the same for every row.
		for(int i=0; i<10; i++){
			HistoryItem item = new HistoryItem();
			item.orderNo = "WiFI1232143253"+i;
			item.time = "2013/11/11 08:12:22";
			item.price = "￥10";
			item.status = "交易成功";
			histories.add(item);
		}

		// This activity is passed twice, as the first two constructor arguments.
		historyList.setAdapter(new HistoryAdapter(this,this,histories));
	}

}
