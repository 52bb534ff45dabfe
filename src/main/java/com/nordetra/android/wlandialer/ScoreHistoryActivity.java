/*
 * Shows the signed-in user's points balance and point history. onCreate reads the user from
 * UserSession and starts LoadHistoryTask with the account. The task fetches JSON through ApiClient
 * off the main thread. On success it updates and saves the balance and fills the list through
 * HistoryAdapter, one HistoryItem per entry. MyLoadingLayout shows the spinner while loading and
 * the failed state on error or when there is no user, and tapping it starts the load again.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreHistoryActivity extends Activity implements View.OnClickListener {
	/**
	 * Read once in onCreate; null means no signed-in user, and then no request is made. The task
	 * writes the refreshed points back into this same object.
	 */
	private UserInfo user;
	private ListView historyList;
	private MyLoadingLayout loadingLayout;
	private TextView scoreText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.user = UserSession.getUser();
		setContentView(R.layout.score_history);
		findViewById(R.id.btnback).setOnClickListener(this);
		scoreText = (TextView) findViewById(R.id.left);
		historyList = (ListView) findViewById(R.id.history);
		// The empty view shows in place of the list when the adapter has no rows, for example when
		// pdList is empty.
		historyList.setEmptyView(findViewById(R.id.empty));
		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
		// Tapping the loading area starts a fresh task with the same account, but only while a
		// user is present.
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(user != null) {
					new LoadHistoryTask().execute(user.account);
				}
			}
		});
		if(user != null) {
			scoreText.setText(user.points + "");
			new LoadHistoryTask().execute(user.account);
		} else {
			// With no user the screen goes straight to the failed state, and the retry tap can't
			// leave it, because that tap also checks the user.
			loadingLayout.setLoading(false);
			loadingLayout.setLoadFailed(true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent page timing starts here and ends in onPause under the same screen name.
		MobclickAgent.onPageStart("ScoreHistoryScreen");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScoreHistoryScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Only id 0 builds a dialog, a spinner progress dialog with the loading text; every other
		// id gets null.
		case 0:
			ProgressDialog loading = new ProgressDialog(this);
			loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loading.setMessage(getString(R.string.loading));
			return loading;
		}
		return null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.refresh:
			new LoadHistoryTask().execute(user.account);
			break;
		}
	}
	
	final class LoadHistoryTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return ApiClient.getInstance().getScoreHistory(ScoreHistoryActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The loading state is cleared before the isFinishing check, so it is settled even
			// when the rest is skipped.
			loadingLayout.setLoadFailed(false);
			loadingLayout.setLoading(false);
			if(isFinishing()) {
				return;
			}
			try {
				// A null result throws here and, like any other exception in this block, ends in
				// the load-failed state below.
				Logger.log("Devon", "ScoreHistory result: " + result.toString());
				int error = result.optInt("result");
				// Only a result of 90 takes the success path. Any other value toasts the
				// response's description and then falls through to the failed state.
				if (error == 90) {
					int points = result.optInt("points");
					if(user != null) {
						user.points = points;
						UserSession.saveUser(ScoreHistoryActivity.this, user);
						scoreText.setText(user.points + "");
					}
					// A missing pdList leaves history null, so the loop throws and the screen ends
					// in the load-failed state.
					JSONArray history = result.optJSONArray("pdList");
					List<HistoryItem> items = new ArrayList<HistoryItem>();
					for(int i = 0; i < history.length(); i++) {
						JSONObject obj = history.getJSONObject(i);
						HistoryItem item = new HistoryItem();
						// A missing type defaults to 1 and so counts as income. Points are kept as
						// text so the adapter can prefix the sign.
						item.isExpense = (obj.optInt("type", 1) == 2); //1: income, 2: expense
						item.phone = obj.optString("phone");
						item.pointType = obj.optInt("pointType");
						item.points = obj.optInt("points") + "";
						item.date = obj.optString("date");
						item.description = obj.optString("description");
						items.add(item);
					}
					
					// At 50 or more rows a footer note is added, with 50 formatted into the
					// showallitem string.
					if(items.size() >= 50) {
						TextView footerView = new TextView(ScoreHistoryActivity.this);
						footerView.setText(String.format(getString(R.string.showallitem), 50));
						footerView.setTextAppearance(ScoreHistoryActivity.this, R.style.normal_text);
						historyList.addFooterView(footerView);
					}
					historyList.setAdapter(new HistoryAdapter(ScoreHistoryActivity.this, (List<HistoryItem>) items));
					// Success hides the loading layout and returns early, skipping the
					// setLoadFailed(true) line that every other path reaches.
					loadingLayout.setVisibility(View.GONE);
					return;
				} else {
					String msg = result.optString("description");
					Toast.makeText(ScoreHistoryActivity.this, msg, Toast.LENGTH_LONG).show();
				}
		} catch (Exception e) {
		}
			// Reached after a non-90 result or after any exception caught above.
			loadingLayout.setLoadFailed(true);
		}

		@Override
		protected void onPreExecute() {
			// Made visible again because an earlier successful load set the layout to GONE.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.setLoading(true);
			loadingLayout.setLoadFailed(false);
		}
	}

	static final class HistoryItem {
		boolean isExpense;
		String description;
		String date;
		String points;
		int pointType;
		String phone;
	}
	
	final class HistoryAdapter extends ArrayAdapter<HistoryItem> {
		public HistoryAdapter(Context context, List<HistoryItem> items) {
			// The resource id -1 is never used, since getView inflates its own row layout.
			super(context, -1, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Every shown field is set again below on each
			// call, so no old values remain.
			if(convertView == null) {
				convertView = View.inflate(getContext(), R.layout.score_history_item, null);
			}
			HistoryItem item = getItem(position);
			TextView des = (TextView) convertView.findViewById(R.id.des);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView score = (TextView) convertView.findViewById(R.id.score);
			
			time.setText(item.date);
			// For example, points "30" show as "-30" in the highlight style for an expense and as
			// "+30" in green for income.
			if(item.isExpense) {
				des.setText(item.description);
				score.setTextAppearance(getContext(), R.style.normal_highlight_text);
				score.setText("-" + item.points);
			} else {
				score.setTextAppearance(getContext(), R.style.normal_green_text);
				score.setText("+" + item.points);
				des.setText(item.description);
			}
			return convertView;
		}
	}
}
