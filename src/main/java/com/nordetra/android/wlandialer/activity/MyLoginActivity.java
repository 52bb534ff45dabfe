package com.nordetra.android.wlandialer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordetra.android.wlandialer.PropertyDetailActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.MyLoginAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.entity.MyLoginEntity;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.wifidirect.WiFiDirectActivity;

import java.util.ArrayList;

/**
 * The user centre that the tabs' "mine" button opens: the user's beans and tickets, the user's screens (saved
 * hotspot accounts, feedback, how to use, file transfer), and the login entry: the login screen, or once signed
 * in the profile.
 */
public class MyLoginActivity extends BaseSwipeBackActivity implements MyLoginAdapter.MyLoginItemClickListener {
	private final ArrayList<MyLoginEntity> items = new ArrayList<MyLoginEntity>();
	private MyLoginAdapter adapter;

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
			items.add(new MyLoginEntity(0, null, MyLoginEntity.TYPE_MY_BEAN, 0, getString(R.string.my_login_beans)));
			items.add(new MyLoginEntity(0, null, MyLoginEntity.TYPE_MY_TICKETS, 0, getString(R.string.my_login_tickets)));
			items.add(new MyLoginEntity(R.drawable.my_login_account, getString(R.string.account_management),
					MyLoginEntity.TYPE_ACCOUNT, 0, null));
			items.add(new MyLoginEntity(R.drawable.my_login_feedback, getString(R.string.feedback_feedback),
					MyLoginEntity.TYPE_FEEDBACK, 0, null));
			items.add(new MyLoginEntity(R.drawable.my_login_use, getString(R.string.use_use), MyLoginEntity.TYPE_USE, 0, null));
			items.add(new MyLoginEntity(R.drawable.file_transfer_wifi, getString(R.string.my_login_file_transfer),
					MyLoginEntity.TYPE_FILE_TRANSFER, 0, null));
			items.add(new MyLoginEntity(MyLoginEntity.TYPE_LOGIN));
			RecyclerView list = (RecyclerView) findViewById(R.id.my_login_list);
			list.setLayoutManager(new LinearLayoutManager(this));
			adapter = new MyLoginAdapter(items, this);
			adapter.setItemClickListener(this);
			list.setAdapter(adapter);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			PrefsCache prefs = PrefsCache.getInstance();
			items.get(0).setCount(prefs.getType());
			items.get(1).setCount(prefs.getMode());
			adapter.setText(prefs.hasSessionId() ? prefs.getCardNo() : getString(R.string.login_string));
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	public void onItemClick(View view, int type) {
		switch (type) {
		case MyLoginEntity.TYPE_MY_BEAN:
		case MyLoginEntity.TYPE_MY_TICKETS:
			startActivity(new Intent(this, PropertyDetailActivity.class));
			break;
		case MyLoginEntity.TYPE_ACCOUNT:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case MyLoginEntity.TYPE_FEEDBACK:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case MyLoginEntity.TYPE_USE:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.use_use));
			intent.putExtra("url", "http://wifi.example/help/h5/syjc.html");
			startActivity(intent);
			break;
		case MyLoginEntity.TYPE_FILE_TRANSFER:
			startActivity(new Intent(this, WiFiDirectActivity.class));
			break;
		case MyLoginEntity.TYPE_LOGIN:
			boolean signedIn = PrefsCache.getInstance().hasSessionId();
			startActivity(new Intent(this, signedIn ? UserInfoActivity.class : LoginFace.class));
			break;
		default:
			break;
		}
	}
}
