/*
 * Shows the signed-in user's remaining ticket count and a list of ticket records fetched from the
 * server. Construction inflates the section layout and reads the session user. If there is a user,
 * it shows the cached count and starts a background load; if not, the loading widget is put into
 * its failed state. Each load runs LoadHistoryTask, whose UI-thread callbacks switch the loading
 * widget, write the fresh count back to the session and replace the list adapter. The loading
 * widget also works as a retry button, and clicks on the refresh id start a new load too.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.TicketListAdapter;
import com.nordetra.android.wlandialer.bean.TicketRecord;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketHistoryLayout extends LinearLayout implements
		View.OnClickListener {

	private Context context;
	private TextView leftTicketsView;
	private ListView ticketList;
	private TextView emptyView;
	private MyLoadingLayout loadingLayout;
	private UserInfo user;

	public TicketHistoryLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TicketHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TicketHistoryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * The session user is read only here and kept in the field, so every later load and every
	 * write-back of the count uses this same object.
	 */
	private void initView() {
		user = UserSession.getUser();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.ticket_history_section, this);
		leftTicketsView = (TextView) findViewById(R.id.ticket_left);

		ticketList = (ListView) findViewById(R.id.ticket_history);
		emptyView = (TextView) findViewById(R.id.empty);
		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
		// A tap on the loading widget retries the load, but only when a user was found at
		// construction.
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					loadTicketHistory();
				}
			}
		});
		if (user != null) {
			// Adding "" turns the int count into text, for example 12 becomes "12"; passing the
			// bare int would make setText treat it as a resource id.
			leftTicketsView.setText(user.tickets + "");
			loadTicketHistory();
		} else {
			loadingLayout.setLoading(false);
			loadingLayout.setLoadFailed(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			loadTicketHistory();
			break;

		default:
			break;
		}
	}

	public final void loadTicketHistory() {
		// This expects a non-null user. An empty account skips the server call, shows a prompt and
		// leaves the loading widget in its failed state.
		if (TextUtils.isEmpty(user.account)) {
			Toast.makeText(context, "查看“我的粮票”，需完善信息！",
					Toast.LENGTH_LONG).show();
			loadingLayout.setLoading(false);
			loadingLayout.setLoadFailed(true);
		} else {
			// The account is the task's only parameter and is read back as params[0] on the
			// background thread.
			new LoadHistoryTask().execute(user.account);
		}
	}

	/**
	 * Only doInBackground runs off the main thread; onPreExecute and onPostExecute touch the views
	 * on the main thread, before and after the request.
	 */
	final class LoadHistoryTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ApiClient.getInstance().getTicketHistory(context, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			JSONObject json = result;
			// Both flags are cleared first. Only the success branch returns before the final
			// setLoadFailed(true), so any result other than 90, or any exception while parsing,
			// ends in the failed state.
			loadingLayout.setLoadFailed(false);
			loadingLayout.setLoading(false);
			try {
				int state = json.optInt("result");
				Logger.debug("Aysen", "tickethistory result: " + json.toString());
				// A result of 90 is the only value handled as success; any other value shows the
				// server's description text in a toast.
				if (state == 90) {
					int leftTicket = json.optInt("tickets");
					if (user != null) {
						user.tickets = leftTicket;
						// 存数据
						UserSession.saveUser(context, user);
						leftTicketsView.setText(user.tickets + "");
					}

					JSONArray ticketListIn = json.optJSONArray("tdList");
					List<TicketRecord> list = new ArrayList<TicketRecord>();
					TicketRecord ticket = null;
					if (ticketListIn != null) {
						// Each array element becomes one TicketRecord. Missing keys fall back to
						// the opt defaults, 0 for ints and "" for strings, and the tickets number
						// is kept as text.
						for (int i = 0; i < ticketListIn.length(); i++) {
							JSONObject tObj = ticketListIn.getJSONObject(i);
							ticket = new TicketRecord();
							ticket.type = tObj.optInt("type");
							ticket.phone = tObj.optString("phone");
							ticket.ticketType = tObj.optInt("ticketType");
							ticket.tickets = tObj.optInt("tickets") + "";
							ticket.date = tObj.optString("date");
							ticket.description = tObj.optString("description");
							list.add(ticket);
						}
					}

					// When 50 or more records arrive, a footer is added that shows the showallitem
					// string formatted with 50.
					if (list.size() >= 50) {
						final TextView showall = new TextView(context);
						showall.setText(String.format(
								context.getString(R.string.showallitem),
								50));
						showall.setTextAppearance(context, R.style.normal_text);
						ticketList.addFooterView(showall);
					}

					TicketListAdapter adapter = new TicketListAdapter(context,
							list);
					ticketList.setAdapter(adapter);

					// Once records have loaded, the loading widget is hidden and either the list
					// or the empty-text view is shown, never both.
					loadingLayout.setVisibility(View.GONE);
					if (list.size() > 0) {
						emptyView.setVisibility(View.GONE);
						ticketList.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						ticketList.setVisibility(View.GONE);
					}
					return;
				} else {
					String msg = json.optString("description");
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingLayout.setLoadFailed(true);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.setLoading(true);
			loadingLayout.setLoadFailed(false);
		}
	}
}
