package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.view.View;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.view.CustTitle;

/**
 * The user centre that the tabs' "mine" button opens.
 */
public class MyLoginActivity extends BaseSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_login);
			CustTitle title = (CustTitle) findViewById(R.id.my_login_title);
			title.setCenterText(R.string.main_my_center);
			title.setLeftText(R.string.main_back);
			title.setOnClickLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
}
