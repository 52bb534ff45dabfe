/*
 * Shows the stored push messages in a list, reading them from the database helper on create and
 * again before and after a background refresh. Read state lives in the "notify" preference as a
 * comma-joined string of ids: showNotifications parses it to flag messages, and onItemClick
 * appends to it before opening the message's url. Delete buttons carry their row's message as a
 * tag, so onClick can remove it from the shared list, the database and the adapter together.
 * Opening the screen also clears the "notify_new" preference.
 */
package com.nordetra.android.wlandialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the push messages stored by WlandialerDbHelper and marks as read those whose id appears in the
 * comma-separated "notify" preference.
 */
public class NotifyActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private NotifyAdapter adapter;
	private View progressView;
	private TextView messageView;
	private TextView refreshButton;
	private View loadingView;
	private View waitView;

	/**
	 * The same list object handed to the adapter, so removing from it in onClick changes what the
	 * list shows; null until a non-empty list has been shown, which makes delete do nothing until
	 * then.
	 */
	private List<PushMessage2> notifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);
		listView = (ListView) findViewById(R.id.lvMap);
		progressView = findViewById(R.id.progress);
		messageView = (TextView) findViewById(R.id.message);
		refreshButton = (TextView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		loadingView = findViewById(R.id.loading);
		waitView = findViewById(R.id.laywait);
		listView.setOnItemClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(this);
		// Clears the "notify_new" flag as soon as the screen opens, whether or not there are any
		// messages.
		getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit().remove("notify_new").commit();

		WlandialerDbHelper dbHelper = WlandialerDbHelper.getInstance(this);
		List<PushMessage2> items = dbHelper.getPushMessages();
		showNotifications(items);
	}

	private void showNotifications(List<PushMessage2> items) {
		// A null or empty list shows the "nonotify" text inside the loading area instead of the
		// list, and leaves notifications and the adapter untouched.
		if (items == null || items.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(R.string.nonotify);
			refreshButton.setVisibility(View.GONE);
			return;
		}

		this.notifications = items;
		
		// 当前已读
		SharedPreferences sp = getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE);
		String notify = sp.getString("notify", "");
		// Ids are stored with a leading comma, e.g. ",12,15", so the split gives an empty first
		// entry that the isEmpty check drops, leaving "12" and "15"; an empty preference yields no
		// ids at all.
		String[] split = notify.split(",");
		List<String> readIds = new ArrayList<String>();
		for (String str : split) {
			if (!TextUtils.isEmpty(str)) {
				readIds.add(str);
			}
		}

		// Ids are compared as strings, so message 12 matches the entry "12"; this loop only sets
		// read to true and never clears it.
		for (PushMessage2 message : items) {
			for (String id : readIds) {
				if (TextUtils.equals(message.id + "", id)) {
					message.read = true;
					break;
				}
			}
		}
		
		loadingView.setVisibility(View.GONE);
		// A new adapter is created on every call, replacing any earlier one.
		adapter = new NotifyAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			// Runs RefreshTask, which shows any cached messages at once and reloads them from the
			// database after the fetch.
			new RefreshTask().execute();
			break;
		case R.id.delete: {
			// The tag is the message NotifyAdapter.getView put on this row's delete view; list,
			// database and adapter are updated together so the row disappears at once.
			PushMessage2 message = (PushMessage2) v.getTag();
			if (notifications != null) {
				notifications.remove(message);
				WlandialerDbHelper dbHelper = WlandialerDbHelper.getInstance(this);
				dbHelper.deletePushMessage(message);
				adapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			int headerCount = listView.getHeaderViewsCount();
			// List positions count header views and adapter positions do not, so the header count
			// is subtracted first.
			PushMessage2 message = adapter.getItem(position - headerCount);
			if (!message.read) {
				String idStr = message.id + "";
				SharedPreferences sp = getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE);
				String notify = sp.getString("notify", "");
				// Appends with a leading comma, so the string grows like ",12,15"; only unread
				// messages get here, so an id is not appended again while its read flag is set.
				notify = notify + "," + idStr;
				sp.edit().putString("notify", notify).commit();

				message.read = true;
				adapter.notifyDataSetChanged();

			}
			// Opens the message's address as its push notification does (receiver.PushReceiver).
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
			// The title goes along as an extra for whichever activity handles the view intent.
			intent.putExtra("title", message.title);
			startActivity(intent);
		}
	}

	/**
	 * Draws each message row with a read or unread icon and routes its delete view back to the
	 * activity's onClick.
	 */
	final class NotifyAdapter extends ArrayAdapter<PushMessage2> {

		public NotifyAdapter(Context context, List<PushMessage2> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; every field below is
				// reset, so a reused row keeps nothing of its old message.
				convertView = View.inflate(getContext(), R.layout.notify_item, null);
			}

			ImageView stateView = (ImageView) convertView.findViewById(R.id.state);
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			TextView desView = (TextView) convertView.findViewById(R.id.des);
			View deleteView = convertView.findViewById(R.id.delete);
			deleteView.setOnClickListener(NotifyActivity.this);

			PushMessage2 message = getItem(position);
			// Tagging the delete view with the current message keeps onClick pointing at the right
			// message even after the row is recycled.
			deleteView.setTag(message);
			titleView.setText(message.title);
			desView.setText(message.description);

			stateView.setImageResource(message.read ? R.drawable.notify_read : R.drawable.notify_unread);
			return convertView;
		}
	}

	/**
	 * Runs PushMessage2.fetchNotifications off the UI thread; its Boolean tells success, while the
	 * messages themselves are reread from the database helper afterwards.
	 */
	final class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return PushMessage2.fetchNotifications(NotifyActivity.this);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch: with nothing cached it shows the wait
			// indicator and hides the list, otherwise it shows the cached messages while the fetch
			// runs.
			WlandialerDbHelper dbHelper = WlandialerDbHelper.getInstance(NotifyActivity.this);
			List<PushMessage2> items = dbHelper.getPushMessages();
			if (items == null || items.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				waitView.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				showNotifications(items);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all view updates if the activity is already finishing when the fetch returns.
			if (!isFinishing()) {
				WlandialerDbHelper dbHelper = WlandialerDbHelper.getInstance(NotifyActivity.this);
				List<PushMessage2> items = dbHelper.getPushMessages();
				// A failed fetch brings back the refresh button for a retry; success with no
				// messages shows the "nonotify" text; success with messages shows the list.
				if (!result) {
					loadingView.setVisibility(View.VISIBLE);
					waitView.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
				} else if (items == null || items.size() == 0) {
					loadingView.setVisibility(View.VISIBLE);
					waitView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(R.string.nonotify);
					refreshButton.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.GONE);
					refreshButton.setVisibility(View.GONE);
					showNotifications(items);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "NotifyScreen" page and session timing started in onResume.
		MobclickAgent.onPageEnd("NotifyScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NotifyScreen");
		MobclickAgent.onResume(this);
	}
}
