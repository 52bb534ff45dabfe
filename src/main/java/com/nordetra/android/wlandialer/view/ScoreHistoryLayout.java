/*
 * Shows a signed-in user's point balance and point history, loading the history from the API in a
 * background task. init reads the user from the session, inflates the section layout into this
 * view, and starts a load at once when a user exists; otherwise it marks the loading view as
 * failed. ScoreHistoryTask switches the loading view before and after the request. On success it
 * updates the balance, saves the user back to the session and fills the list. Tapping the loading
 * view retries the load.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.HistoryAdapter;
import com.nordetra.android.wlandialer.bean.PointRecord;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreHistoryLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView pointsText;
    private ListView historyList;
    private TextView emptyText;
    private MyLoadingLayout loadingLayout;
    private UserInfo user;

    public ScoreHistoryLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScoreHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ScoreHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {

        // Read once here; later reloads and the points update in onPostExecute use this same
        // object.
        user = UserSession.getUser();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the section's views as children, so the
        // findViewById calls below search them.
        layoutInflater.inflate(R.layout.score_history_section, this);

        pointsText = (TextView) findViewById(R.id.left);
        historyList = (ListView) findViewById(R.id.history);
        emptyText = (TextView) findViewById(R.id.empty);
        loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
        // Retries on tap; without a session user, nothing is loaded.
        loadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    new ScoreHistoryTask().execute(user.userId);
                }
            }
        });

        if (user != null) {
            // Shows the cached balance until the request returns a fresh one.
            pointsText.setText("" + user.points);
            new ScoreHistoryTask().execute(user.userId);
        } else {
            // With no user, the view goes straight to the failed state instead of loading.
            loadingLayout.setLoading(false);
            loadingLayout.setLoadFailed(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads the history when a view with the refresh id is clicked.
        switch (v.getId()) {
            case R.id.refresh:
                new ScoreHistoryTask().execute(user.userId);
                break;
        }
    }

    /**
     * Takes the user id as its only parameter. doInBackground runs the request off the UI thread,
     * and the other two callbacks run on the UI thread.
     */
    final class ScoreHistoryTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            return ApiClient.getInstance().getScoreHistory(context, strings[0]);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Both flags are cleared first; every path that does not return early below ends by
            // setting the failed flag again.
            loadingLayout.setLoadFailed(false);
            loadingLayout.setLoading(false);
            try {
                // A null response throws here, and the catch turns it into the failed state like
                // any other parse error.
                Logger.log("Aysen", "scorehistory result: " + jsonObject.toString());
                int result = jsonObject.optInt("result");
                // Only result 90 takes the success path; any other value shows the server's
                // description as a toast and ends in the failed state.
                if (result == 90) {
                    int points = jsonObject.optInt("points");
                    if (user != null) {
                        user.points = points;
                        UserSession.saveUser(context, user);
                        pointsText.setText("" + user.points);
                    }

                    JSONArray ja = jsonObject.optJSONArray("pdList");
                    List<PointRecord> historyRecords = new ArrayList<PointRecord>();
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject item = ja.getJSONObject(i);
                            PointRecord pointRecord = new PointRecord();
                            // typeFlag is true only for type 2; a missing type defaults to 1 and
                            // gives false.
                            pointRecord.typeFlag = item.optInt("type", 1) == 2;
                            pointRecord.phone = item.optString("phone");
                            pointRecord.pointType = item.optInt("pointType");
                            // Points are stored as text on the record.
                            pointRecord.points = item.optInt("points") + "";
                            pointRecord.date = item.optString("date");
                            pointRecord.description = item.optString("description");
                            historyRecords.add(pointRecord);
                        }
                    }

                    // At 50 or more records, a footer line is added, with the number 50 formatted
                    // into the showallitem string.
                    if (historyRecords.size() >= 50) {
                        TextView moreInfo = new TextView(context);
                        moreInfo.setText(String.format(context.getString(R.string.showallitem), 50));
                        moreInfo.setTextAppearance(context, R.style.normal_text);
                        historyList.addFooterView(moreInfo);
                    }

                    historyList.setAdapter(new HistoryAdapter(context, historyRecords));
                    loadingLayout.setVisibility(GONE);
                    if (historyRecords.size() <= 0) {
                        emptyText.setVisibility(VISIBLE);
                        historyList.setVisibility(GONE);
                    } else {
                        emptyText.setVisibility(GONE);
                        historyList.setVisibility(VISIBLE);
                    }
                    // Returning here skips the failure flag at the end.
                    return;
                } else {
                    String description = jsonObject.optString("description");
                    Toast.makeText(context, description, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
            loadingLayout.setLoadFailed(true);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the loading view shows again even after
            // an earlier success hid it.
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.setLoading(true);
            loadingLayout.setLoadFailed(false);
        }
    }
}
