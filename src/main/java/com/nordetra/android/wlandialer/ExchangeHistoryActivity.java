/*
 * Shows the signed-in user's exchange history as a list fetched in the background. onCreate reads
 * the session user and, when there is one, starts HistoryLoadTask. The task's onPostExecute parses
 * the JSON reply into HistoryItem objects and binds them through HistoryAdapter. It then shows the
 * list, the empty text or the loading layout's failed state. Tapping the loading layout retries,
 * and each row with non-empty content offers a long-press copy to the clipboard.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeHistoryActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Read once in onCreate; startLoad dereferences it, so every caller checks it for null first.
	 */
	private UserInfo user;

	private TextView emptyView;

	private ListView historyList;

	private MyLoadingLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = UserSession.getUser();
		setContentView(R.layout.exchange_history);
		findViewById(R.id.btnback).setOnClickListener(this);
		historyList = (ListView) findViewById(R.id.history);
		emptyView = (TextView) findViewById(R.id.empty);
		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
		// Retries on tap, but only with a session user; without one the tap does nothing and the
		// failed state stays.
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (user != null) {
					startLoad();
				}

			}
		});
		if (user != null) {
			startLoad();
		} else {
			// Without a user no request is sent, so the layout goes straight to its failed state
			// instead of spinning.
			loadingLayout.setLoading(false);
			loadingLayout.setLoadFailed(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one ended in onPause so the analytics page timing
		// pairs up.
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
		Dialog dialog = null;
		switch (id) {
		// Only id 0 yields a spinner dialog with the loading message; any other id falls through
		// and returns null.
		case 0:
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage(getString(R.string.loading));

			dialog = progressDlg;
			break;
		default:
			break;
		}

		return dialog;
	}

	private void startLoad() {

		// Sends the login name as the single parameter, which doInBackground reads as params[0].
		new HistoryLoadTask().execute(user.loginName);

	}

	final class HistoryLoadTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			return ApiClient.getInstance().getExchangeHistory(
					ExchangeHistoryActivity.this, params[0]);
		}

		@Override
		protected void onPreExecute() {
			// Resets the layout to visible, spinning and not failed, so a retry after a failure
			// starts from a clean state.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.setLoading(true);
			loadingLayout.setLoadFailed(false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The spinner is stopped before the finishing check, so the layout state is settled
			// even if the screen is closing.
			loadingLayout.setLoadFailed(false);
			loadingLayout.setLoading(false);

			if (isFinishing()) {
				return;
			}

			try {

				// 200 is the only success code; a null result or a missing items array throws
				// inside the try, is swallowed and ends in the failed state below. Any other code
				// shows the server's description as a toast.
				if (result.optInt("result") == 200) {

					JSONArray items = result.optJSONArray("items");

					List<HistoryItem> history = new ArrayList<HistoryItem>();

					for (int i = 0; i < items.length(); i++) {

						JSONObject item = items.getJSONObject(i);

						HistoryItem it = new HistoryItem();

						it.tickets = item.optString("tickets");
						it.status = item.optString("status");
						it.date = item.optString("operateDate");
						it.description = item.optString("description");
						it.content = item.optString("content");

						history.add(it);
					}
					// 50 or more rows add a footer whose text is the showallitem string formatted
					// with 50; 49 rows get no footer.
					if (history.size() >= 50) {
						TextView view = new TextView(
								ExchangeHistoryActivity.this);
						String text = ExchangeHistoryActivity.this
								.getString(R.string.showallitem);
						view.setText(String.format(text,
								50));
						view.setTextAppearance(
								ExchangeHistoryActivity.this,
								R.style.normal_text);
						// The footer is added before setAdapter, which ListView on older platforms
						// requires.
						historyList
								.addFooterView(view);
					}
					historyList
							.setAdapter(new HistoryAdapter(
									ExchangeHistoryActivity.this,
									history));
					loadingLayout.setVisibility(View.GONE);
					// An empty items array still counts as success: the empty text replaces the
					// list and the retry state stays hidden.
					if (history.size() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						historyList.setVisibility(View.VISIBLE);
					}
					// This return skips the final setLoadFailed, so the success path is the only one
					// that leaves retry hidden.
					return;
				} else {

					String description = result.optString("description");

					Toast.makeText(ExchangeHistoryActivity.this,
							description, Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {
			}
			// Reached after a non-200 reply or any exception, leaving the layout in its failed
			// state so that a tap can retry.
			loadingLayout.setLoadFailed(true);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.refresh:
			startLoad();
			break;
		default:
			break;
		}

	}

	final class HistoryAdapter extends ArrayAdapter<HistoryItem> {

		public HistoryAdapter(Context context, List<HistoryItem> items) {
			// The resource id is -1 because getView inflates rows itself and never lets
			// ArrayAdapter use it.
			super(context, -1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused, so every view below is set on each call, including the content
			// visibility and its long-press listener.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.exchange_history_item, null);
			}
			final HistoryItem item = getItem(position);

			TextView des = (TextView) convertView.findViewById(R.id.des);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView usage = (TextView) convertView.findViewById(R.id.usage);
			final TextView content = (TextView) convertView
					.findViewById(R.id.content);

			if (!TextUtils.isEmpty(item.content)) {
				content.setVisibility(View.VISIBLE);
				content.setText(item.content);
				content.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Highlights the content text while the copy menu is open; the dismiss
						// listener below restores the grey colour.
						content.setTextColor(Color.parseColor("#FFf67b17"));
						AlertDialog.Builder b = new AlertDialog.Builder(
								ExchangeHistoryActivity.this)
								.setItems(
										new String[] { "复制" },
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// item is the row captured when this view was bound,
												// so the copy takes that row's content.
												final String data = item.content;
												final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												clipboard.setPrimaryClip(ClipData
														.newPlainText(null,
																data));
												Toast.makeText(
														ExchangeHistoryActivity.this,
														"内容已复制",
														Toast.LENGTH_SHORT)
														.show();
											}

										});

						Dialog d = b.show();
						d.setCanceledOnTouchOutside(true);
						d.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								content.setTextColor(Color.parseColor("#8a8a8a"));
							}
						});
						return true;
					}
				});
			} else {
				// Hidden explicitly so that a recycled row does not keep showing a previous item's
				// content.
				content.setVisibility(View.GONE);
			}

			time.setText(item.date);
			des.setText(item.description);
			usage.setText(item.status);

			return convertView;
		}

	}

	/**
	 * Filled from one element of the items array under the keys operateDate, description, status,
	 * tickets and content.
	 */
	final static class HistoryItem {

		String date;

		String description;

		String status;

		String tickets;

		String content;

	}

}
