package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.view.View;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.view.CustTitle;

/**
 * The user-account login screen that the other screens send a user without a session to.
 */
public class LoginFace extends BaseSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_face);
			CustTitle title = (CustTitle) findViewById(R.id.login_face_title);
			title.setCenterText(R.string.main_login);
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
